/*
 * Holds an attraction point with its contact details, description texts, icon and rating, on top
 * of the name, coordinates and server id that Favorite keeps. It can be built from explicit
 * values, from a row map of the markers table, or empty so the realtime database can fill it
 * through the setters. Only the inherited fields go into Favorite.toMap, so the extra fields here
 * do not travel through that map.
 */
package com.beldario.cityguides118.objects;

import java.util.HashMap;

/**
 * Favorite of type 0: a point of the attractions list, read from the main database like a Marker,
 * with its rating (ratingPlus).
 */
public class Attraction extends Favorite {
    /**
     * The text fields start as "", but the map constructor assigns map.get results directly, so
     * any column missing from the row leaves null here.
     */
    private String address = "";
    private String author = "";
    private String telExt = "";
    private String email = "";
    private String website = "";
    private String openingHours = "";
    private String description = "";
    private String descriptionAuthor = "";
    private String descriptionUrl = "";
    private String iconUrl = "";
    private double rating = 0.0;

    /**
     * Needed for the realtime database to rebuild an Attraction (SyncService reads user points
     * with getValue(Attraction.class)); type keeps Favorite's default 0 and every text field stays
     * "".
     */
    public Attraction() {

    }

    public Attraction(String name, double latitude, double longitude, String iconUrl, String serverId) {
        this.type = 0;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.iconUrl = iconUrl;
        this.serverId = serverId;
    }

    /**
     * Reads a row of the markers table; like Marker, absent text columns end up null and a
     * missing or malformed coordinate or rating stays 0.
     */
    public Attraction(HashMap<String, String> map) {
        this.type = 0;
        try {
            // Double.parseDouble throws NullPointerException on a missing key and
            // NumberFormatException on text like "abc", so both are caught and the coordinate
            // keeps 0.0.
            latitude = Double.parseDouble(map.get("latitude"));
        } catch (NumberFormatException | NullPointerException e) {
        }
        try {
            longitude = Double.parseDouble(map.get("longitude"));
        } catch (NumberFormatException | NullPointerException e) {
        }
        // Unlike the coordinates, a null rating is checked before parsing; "4.5" gives 4.5, while
        // "n/a" leaves rating at 0.0.
        String ratingPlus = map.get("ratingPlus");
        if (ratingPlus != null) {
            try {
                rating = Double.parseDouble(ratingPlus);
            } catch (NumberFormatException e) {
            }
        }
        iconUrl = map.get("icon_url");
        serverId = map.get("server_id");
        name = map.get("name");
        address = map.get("address");
        author = map.get("author");
        telExt = map.get("tel_ext");
        email = map.get("email");
        website = map.get("website");
        openingHours = map.get("opening_hours");
        description = map.get("description");
        descriptionAuthor = map.get("descriptionAuthor");
        descriptionUrl = map.get("descriptionUrl");
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTelExt() {
        return telExt;
    }

    public void setTelExt(String telExt) {
        this.telExt = telExt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionAuthor() {
        return descriptionAuthor;
    }

    public void setDescriptionAuthor(String descriptionAuthor) {
        this.descriptionAuthor = descriptionAuthor;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * Overrides Favorite's version, which always returns "" and ignores the setter, so that an
     * attraction keeps and reports its own icon URL.
     */
    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public void setIconUrl(String url) {
        iconUrl = url;
    }
}
