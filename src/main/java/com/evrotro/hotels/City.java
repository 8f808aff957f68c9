package com.evrotro.hotels;

/**
 * A city offered by the hotel search. The counter stands in for the country when that is empty.
 */
public class City {
    private String name;
    private String country;
    private int counter;

    public City(String name, String country, int counter) {
        this.name = name;
        this.country = country;
        this.counter = counter;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public int getCounter() {
        return counter;
    }
}
