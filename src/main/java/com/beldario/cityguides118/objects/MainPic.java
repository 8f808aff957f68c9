/*
 * Read-only record of a main picture's domain, author, com_link and license, set only by the
 * constructor; unlike Pic it is not Serializable.
 */
package com.beldario.cityguides118.objects;

public class MainPic {
    private String domain = "";
    private String author = "";
    private String com_link = "";
    private String license = "";

    /**
     * Null arguments replace the empty defaults.
     */
    public MainPic(String domain, String author, String com_link, String license){
        this.domain = domain;
        this.author = author;
        this.com_link = com_link;
        this.license = license;
    }

    public String getDomain() {
        return domain;
    }

    public String getAuthor() {
        return author;
    }

    public String getCom_link() {
        return com_link;
    }

    public String getLicense() {
        return license;
    }
}
