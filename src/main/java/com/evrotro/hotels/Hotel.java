/*
 * Describes a hotel: name, address, coordinates, icon, price, score, popularity, stars, distance,
 * photo count, booking URL, agent name and a list of Room offers. compareTo orders hotels by one
 * key picked by the static sort field, so setSort must be called before sorting, and it changes
 * the order for every Hotel at once. Price and distance sort ascending, popularity and score
 * descending. The string setters for booking URL, icon, name and address ignore null.
 */
package com.evrotro.hotels;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class Hotel implements Comparable, Serializable {
    final static String TAG = "Hotel";

    private long hotelLookId = 0;
    private String iconUrl = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String address = "";
    private String name = "";
    private int price = 0;
    private int score = 0;
    private int popularity = 0;
    private int stars = 0;

    /**
     * Stays 0.0 until setDistance is called; nothing here computes it from the coordinates.
     */
    private double distance = 0.0;

    private int photoCount = 0;

    private String fullBookingUrl = "";
    private String agentName = "";

    /**
     * Starts empty, and getRooms returns this list itself, so changes made through it change this
     * hotel.
     */
    private ArrayList<Room> rooms = new ArrayList<>();

    public Hotel() {
    }

    public Hotel(String name, String address, double lat, double lng, String iconUrl) {
        this.name = name;
        this.address = address;
        this.latitude = lat;
        this.longitude = lng;
        this.iconUrl = iconUrl;
    }

    /**
     * The region database holds names and addresses in Russian and English: a Russian device
     * takes the Russian ones, any other the English ones, each falling back to the other when
     * empty.
     */
    public Hotel(String nameRu, String nameEn, String addressRu, String addressEn, double lat, double lng, String iconUrl) {
        this(local(nameRu, nameEn), local(addressRu, addressEn), lat, lng, iconUrl);
    }

    /**
     * On a Russian device the test is whether ru is empty, elsewhere whether en is non-empty;
     * TextUtils.isEmpty counts null as empty. Example: ru "" and en "Park" on a Russian device
     * returns "Park"; ru "A" and en null elsewhere returns "A".
     */
    private static String local(String ru, String en) {
        // The default locale is read on every call, so hotels built after a locale change follow
        // the new language.
        boolean isRu = Locale.getDefault().getLanguage().equals("ru");
        if (isRu ? TextUtils.isEmpty(ru) : !TextUtils.isEmpty(en)) {
            return en;
        }
        return ru;
    }

    /**
     * Room offers found for this hotel.
     */
    public ArrayList<Room> getRooms() {
        return rooms;
    }

    public String getAddress(){
        return address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setScore(int score) {
        Log.d(TAG, "score = " + score);
        this.score = score;
    }

    public void setPhotoCount(int photoCount){
        this.photoCount = photoCount;
    }

    public int getPhotoCount(){
        return photoCount;
    }

    public void setAgentName(String name){
        this.agentName = name;
    }

    public String getAgentName(){
        return agentName;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    /**
     * Shared by every Hotel and every thread; it may refer to SORT_BY_PRICE before that constant's
     * declaration because the constant is a compile-time constant.
     */
    private static int sort = Hotel.SORT_BY_PRICE;

    /**
     * A value outside 0 to 3 makes compareTo return 0 for every pair, so a stable sort such as
     * Collections.sort keeps the input order.
     */
    public static void setSort(int sort) {
        Hotel.sort = sort;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    public void setFullBookingUrl(String fullBookingUrl) {
        if (fullBookingUrl != null) {
            this.fullBookingUrl = fullBookingUrl;
        }
    }

    public String getFullBookingUrl(){
       return fullBookingUrl;
    }

    public void setIconUrl(String iconUrl) {
        if (iconUrl != null) {
            this.iconUrl = iconUrl;
        }
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public void setAddress(String address) {
        if (address != null) {
            this.address = address;
        }
    }

    public void setPrice(int price){
        this.price = price;
    }

    public void setHotelLookId(long id) {
        this.hotelLookId = id;
    }

    public long getHotelLookId() {
        return hotelLookId;
    }

    public String getName() {
        return this.name;
    }

    public int getPrice() {
        return this.price;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getPopularity() {
        return popularity;
    }

    public double getDistance() {
        return distance;
    }

    public int getScore() {
        return score;
    }

    public int getStars() {
        return stars;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    final static public int SORT_BY_PRICE = 0;
    final static public int SORT_BY_POPULARITY = 1;
    final static public int SORT_BY_DISTANCE = 2;
    final static public int SORT_BY_SCORE = 3;

    @Override
    public int compareTo(@NonNull Object other) {
        // The raw Comparable makes the argument Object, so a non-Hotel argument throws
        // ClassCastException here.
        Hotel otherObj = (Hotel) other;

        if (Hotel.sort == Hotel.SORT_BY_PRICE) {
            // Ascending: prices 100 and 150 give -1, so the cheaper hotel comes first.
            if (this.getPrice() < otherObj.getPrice()) {
                return -1;
            } else if (this.getPrice() == otherObj.getPrice()) {
                return 0;
            } else {
                return 1;
            }
        } else if (Hotel.sort == Hotel.SORT_BY_POPULARITY) {
            // Descending: popularity 9 against 4 gives -1, so the more popular hotel comes first.
            if (this.getPopularity() > otherObj.getPopularity()) {
                return -1;
            } else if (this.getPopularity() == otherObj.getPopularity()) {
                return 0;
            } else {
                return 1;
            }
        } else if (Hotel.sort == Hotel.SORT_BY_DISTANCE) {
            // Ascending: the nearer hotel comes first.
            if (this.getDistance() < otherObj.getDistance()) {
                return -1;
            } else if (this.getDistance() == otherObj.getDistance()) {
                return 0;
            } else {
                return 1;
            }
        } else if (Hotel.sort == Hotel.SORT_BY_SCORE) {
            // Descending: the higher score comes first.
            if (this.getScore() > otherObj.getScore()) {
                return -1;
            } else if (this.getScore() == otherObj.getScore()) {
                return 0;
            } else {
                return 1;
            }
        }
        return 0;
    }
}
