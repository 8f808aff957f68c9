/*
 * Read-only picture record with URL, owner, licence and originPic, set only by the constructor. It
 * is Serializable, which GuideSelectedArray, itself Serializable, needs for its Pic array.
 */
package com.beldario.cityguides118.objects;

import java.io.Serializable;

public class Pic implements Serializable {
    private String url = "";
    private String owner = "";
    private String licence = "";
    private String originPic = "";

    public Pic(String url, String owner, String licence, String originPic) {
        this.url = url;
        this.owner = owner;
        this.licence = licence;
        this.originPic = originPic;
    }

    public String getOriginPic() {
        return this.originPic;
    }

    public String getUrl() {
        return this.url;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getLicence() {
        return this.licence;
    }
}
