package com.zenrafen.zim.objects;

/**
 * One section of the guide as the reader saves its menu: {"id":.., "title":.., "type":..}. The
 * type is TypeHelper's for the section's heading.
 */
public class ZimMenu {
    private int id;
    private String title;
    private String type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
