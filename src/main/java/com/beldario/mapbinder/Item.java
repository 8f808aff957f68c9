/*
 * Holds one region entry: name, country, id, four double values c1 to c4, a float size and an int
 * order. ItemDeserializer and the copy constructor create instances, and RegionBindAdapter
 * displays them. Only setOrder changes the order.
 */
package com.beldario.mapbinder;

public class Item {


    private String name = "";
    private String country = "";
    private String id = "";
    private double c1 = 0;
    private double c2 = 0;
    private double c3 = 0;
    private double c4 = 0;
    /**
     * Neither constructor sets this, so it stays 0 until setOrder is called.
     */
    private int order = 0;
    private float size = 0;

    /**
     * Copy constructor; order is not copied, so the copy starts with order 0 and must be set again
     * with setOrder if needed.
     */
    public Item(Item item){
        this.name = item.getName();
        this.country = item.getCountry();
        this.id = item.getId();
        this.c1 = item.getC1();
        this.c2 = item.getC2();
        this.c3 = item.getC3();
        this.c4 = item.getC4();
        this.size = item.getSize();
    }

    /**
     * Values are stored as given, with no checks on the coordinates or size and no null checks on
     * the strings.
     */
    public Item(String name, String country, String id, double c1, double c2, double c3, double c4, float size) {
        this.name = name;
        this.country = country;
        this.id = id;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.c4 = c4;
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getId() {
        return id;
    }

    public double getC1() {
        return c1;
    }

    public double getC2() {
        return c2;
    }

    public double getC3() {
        return c3;
    }

    public double getC4() {
        return c4;
    }

    public int getOrder() {
        return order;
    }
}
