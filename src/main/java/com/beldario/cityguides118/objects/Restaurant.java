/*
 * Holds a restaurant's server id, name, coordinates, rating, address, phone, site, menu and price,
 * built from arguments or from a string map. The map constructor and the phone, site and menu
 * setters skip null values, so those fields keep their empty or zero defaults instead of becoming
 * null.
 */
package com.beldario.cityguides118.objects;

import android.util.Log;

import java.util.HashMap;

public class Restaurant extends Favorite {
    private final static String TAG = "Restaurant";

    private double rate = 0.0;
    private String address = "";

    private String phone = "";
    private String site = "";
    private String menu = "";
    private int price = 0;

    /**
     * Stores the address as given, null included; phone, site, menu and price keep their defaults,
     * and type is not assigned by either constructor.
     */
    public Restaurant(String serverId, String name, double latitude, double longitude, double rate, String address){
        this.serverId = serverId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;

        this.rate = rate;
        this.address = address;
    }

    public Restaurant(HashMap<String, String> item) {
        Log.d(TAG, "item: " + item);

        // These two are copied without a check, so a missing key leaves them null.
        serverId = item.get("server_id");
        name = item.get("name");

        // The address comes from the key "formattedAddress", not "address".
        String address = item.get("formattedAddress");
        if (address != null){
            this.address = address;
        }

        String phone = item.get("phone");
        if (phone != null){
            this.phone = phone;
        }

        String site = item.get("site");
        if (site != null) {
            this.site = site;
        }

        String menu = item.get("menu");
        if (menu != null){
            this.menu = menu;
        }

        String price = item.get("price");
        if (price != null){
            // Any parse failure sets 0: for example "12.5" makes parseInt throw
            // NumberFormatException, giving price 0.
            try {
                this.price = Integer.parseInt(price);
            }catch (Exception e){
                this.price = 0;
            }
        }

        double lat = 0.0;
        double lng = 0.0;

        try {
            // A missing key makes parseDouble throw NullPointerException: the coordinate stays 0.
            lat = Double.parseDouble(item.get("latitude"));
        } catch (NumberFormatException | NullPointerException e) {
        }

        try {
            lng = Double.parseDouble(item.get("longitude"));
        } catch (NumberFormatException | NullPointerException e) {
        }

        latitude = lat;
        longitude = lng;

        // The rating comes from "ratingPlus"; null is checked first, so only a malformed number
        // such as "4,5" needs catching, and it leaves rate at 0.0.
        String rate = item.get("ratingPlus");
        if (rate != null) {
            try {
                this.rate = Double.parseDouble(rate);
            } catch(NumberFormatException e){
            }
        }
    }

    /**
     * A null argument is ignored, so the field keeps its previous value.
     */
    public void setPhone(String phone){
        if (phone != null) {
            this.phone = phone;
        }
    }

    public void setSite(String site){
        if (site != null){
            this.site = site;
        }
    }

    public void setMenu(String menu){
        if (menu != null){
            this.menu = menu;
        }
    }

    public void setPrice(int price){
        this.price = price;
    }

    public String getPhone(){
        return phone;
    }
    public String getSite(){
        return site;
    }
    public String getMenu(){
        return menu;
    }
    public int getPrice(){
        return  price;
    }

    public double getRate() {
        return rate;
    }

    public String getAddress(){
        return address;
    }
}
