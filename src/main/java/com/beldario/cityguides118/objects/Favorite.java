package com.beldario.cityguides118.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A point the user can keep: type 0 is an attraction, type 1 a marker. Kept as a bean (no-argument
 * constructor, getters and setters) because favourites are stored in and rebuilt from the
 * realtime database.
 */
public class Favorite implements Serializable {
    protected int type = 0;
    protected String name = "";
    protected double latitude = 0.0;
    protected double longitude = 0.0;
    protected String serverId = "";

    public Favorite() {

    }

    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        map.put("server_id", serverId);
        map.put("type", String.valueOf(type));
        return map;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * "" for kinds without an icon of their own (restaurants).
     */
    public String getIconUrl() {
        return "";
    }

    public void setIconUrl(String url) {

    }
}
