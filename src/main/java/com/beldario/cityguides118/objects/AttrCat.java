package com.beldario.cityguides118.objects;

/**
 * An attraction category of the main database.
 */
public class AttrCat {
    public String catId = "";
    public String catName = "";

    public AttrCat(String catId, String catName) {
        this.catId = catId;
        this.catName = catName;
    }
}
