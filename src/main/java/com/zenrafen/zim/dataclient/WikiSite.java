package com.zenrafen.zim.dataclient;

/**
 * The site a guide file was made from: its language and its web address.
 */
public class WikiSite {
    private String url;
    private String languageCode;

    public WikiSite(String url, String languageCode) {
        this.url = url;
        this.languageCode = languageCode;
    }

    public String url() {
        return url;
    }

    public String languageCode() {
        return languageCode;
    }
}
