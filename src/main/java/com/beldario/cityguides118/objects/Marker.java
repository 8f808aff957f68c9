/*
 * Holds a point's name, coordinates, server and map ids, icon and more-info URLs, and contact and
 * description text, on top of the fields it inherits from Favorite. It is built either from
 * explicit arguments or from a string map, and toMap produces a map with the same keys the map
 * constructor reads, so a stored row can be turned back into a Marker. Both constructors set type
 * to 1. userPoint is carried by neither the map constructor nor toMap.
 */
package com.beldario.cityguides118.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Favorite of type 1; toMap writes the keys that the map constructor reads back, under the user
 * table's column names.
 */
public class Marker extends Favorite implements Serializable {
	private String mapId = "";

	private String address = "";
	private String author = "";
	private String userPoint = "";
	private String telExt = "";
	private String email = "";
	private String website = "";
	private String openingHours = "";
	private String description = "";
	private String descriptionAuthor = "";
	private String descriptionUrl = "";
	/**
	 * Has no initializer, so after the no-argument constructor it is null while the other string
	 * fields here are empty.
	 */
	private String galleryAuthor;
	private String iconUrl = "";
    private String moreInfoUrl = "";

	/**
	 * Sets nothing, type included; every field keeps its declared default.
	 */
	public Marker() {

	}

	/**
	 * Contact, description and URL fields keep their empty defaults until their setters are
	 * called.
	 */
	public Marker(String name, double latitude, double longitude, String mapId, String serverId) {
		this.type = 1;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.mapId = mapId;
		this.serverId = serverId;
	}

	/**
	 * Values missing from the map end up null in the string fields, and a missing or malformed
	 * coordinate becomes 0.0.
	 */
	public Marker(HashMap<String, String> map) {
		this.type = 1;
		double lat = 0.0;
		double lng = 0.0;
		// Each coordinate has its own try block, so a bad latitude such as "abc" does not stop the
		// longitude from being read.
		try {
			lat = Double.parseDouble(map.get("latitude"));
		} catch(NumberFormatException | NullPointerException e) {
		}

		try {
			lng = Double.parseDouble(map.get("longitude"));
		} catch(NumberFormatException | NullPointerException e) {
		}
        iconUrl = map.get("icon_url");
        moreInfoUrl = map.get("more_info_url");
		serverId = map.get("server_id");
		mapId = map.get("map_id");
		name = map.get("name");
		latitude = lat;
		longitude = lng;
		address = map.get("address");
		author = map.get("author");
		telExt = map.get("tel_ext");
		email = map.get("email");
		website = map.get("website");
		openingHours = map.get("opening_hours");
		description = map.get("description");
		// These two keys are camelCase while the rest are snake_case; toMap writes the same
		// spellings, so a key renamed on one side must be renamed on the other.
		descriptionAuthor = map.get("descriptionAuthor");
		descriptionUrl = map.get("descriptionUrl");
		galleryAuthor = map.get("gallery_author");
	}

	@Override
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<>();
		map.put("name", name);
		// String.valueOf writes the double in a form Double.parseDouble reads back exactly, e.g.
		// 48.8566 becomes "48.8566" and returns as 48.8566; null string fields are stored as null
		// values.
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		map.put("server_id", serverId);
		map.put("map_id", mapId);
		map.put("icon_url", iconUrl);
		map.put("more_info_url", moreInfoUrl);
		// fav marker attrs
		map.put("address", address);
		map.put("author", author);
		map.put("tel_ext", telExt);
		map.put("email", email);
		map.put("website", website);
		map.put("opening_hours", openingHours);
		map.put("description", description);
		map.put("descriptionAuthor", descriptionAuthor);
		map.put("descriptionUrl", descriptionUrl);
		map.put("gallery_author", galleryAuthor);
		
		// "favorite" is always "1" and is not read by the map constructor, which also sets type to
		// 1 whatever the "type" entry holds.
		map.put("favorite", "1");
		map.put("type", String.valueOf(type));

		return map;
	}

    public String getMoreInfoUrl(){
        return moreInfoUrl;
    }

    public void setMoreInfoUrl(String moreInfoUrl){
        this.moreInfoUrl = moreInfoUrl;
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public String getMapId() {
		return mapId;
	}

	@Override
	public String getServerId() {
		return serverId;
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

	/**
	 * userPoint is absent from toMap, so it is lost when a Marker goes through a map.
	 */
	public String getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(String userPoint) {
		this.userPoint = userPoint;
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

	public String getGalleryAuthor() {
		return galleryAuthor;
	}

	public void setGalleryAuthor(String galleryAuthor) {
		this.galleryAuthor = galleryAuthor;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

    @Override
    public void setIconUrl(String url){
        iconUrl = url;
    }
}
