package com.beldario.cityguides118.objects;

import java.util.ArrayList;

/**
 * One forecast day: its day of month and the temperatures given for it (Kelvin, as the forecast
 * service sends them).
 */
public class MyWeather {
    private int day = 0;
    private ArrayList<Float> temps = new ArrayList<>();

    public MyWeather() {

    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public ArrayList<Float> getTemps() {
        return temps;
    }
}
