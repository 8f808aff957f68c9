package com.beldario.cityguides118.objects;

/**
 * A day route of the user as kept in the realtime database (routes/<user>/<appId>/<key>).
 */
public class Route {
    private String name = "";
    private String type = "";

    public Route() {

    }

    public Route(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
