/*
 * Read-only pair of a premium flag and an app id; the empty constructor gives false and an empty
 * string.
 */
package com.beldario.cityguides118.objects;

public class UserPremium {
    private boolean isPremium = false;
    private String appId = "";

    public UserPremium(){

    }

    public UserPremium(boolean isPremium, String appId){
        this.isPremium = isPremium;
        this.appId = appId;
    }

    public boolean isPremium(){
        return this.isPremium;
    }

    public String getAppId(){
        return this.appId;
    }
}
