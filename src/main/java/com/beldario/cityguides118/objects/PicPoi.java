/*
 * Mutable picture record holding a picture URL, an author, picture and author links and a licence.
 * It has only the implicit no-argument constructor, so it is filled through setters, and every
 * field starts as an empty string.
 */
package com.beldario.cityguides118.objects;

import java.io.Serializable;

public class PicPoi implements Serializable {
    private String picture_url = "";
    private String author = "";
    private String picLink = "";
    private String authorLink = "";
    private String pictureLicense = "";

    public String getPicture_url() {
        return picture_url;
    }

    /**
     * Setters store null as given, replacing the empty default.
     */
    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorLink() {
        return authorLink;
    }

    public void setAuthorLink(String authorLink) {
        this.authorLink = authorLink;
    }

    public String getPictureLicense() {
        return pictureLicense;
    }

    public void setPictureLicense(String pictureLicense) {
        this.pictureLicense = pictureLicense;
    }
}
