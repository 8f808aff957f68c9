/*
 * Bundles a GuideHelper.DetailTypes value, a json-simple JSONArray, Pic images, tab titles and a
 * page title, all set once by the constructor and read through getters.
 */
package com.beldario.cityguides118.objects;

import com.beldario.cityguides118.helpers.GuideHelper;

import java.io.Serializable;

import org.json.simple.JSONArray;

public class GuideSelectedArray implements Serializable{
    private GuideHelper.DetailTypes detailType;
    private JSONArray jsonArray;
    private Pic[] pics;
    private String[] tabs;
    private String pageTitle = "";

    /**
     * References are stored as passed and the getters return them uncopied, so later changes to
     * the arrays or the JSON list show here.
     */
    public GuideSelectedArray(GuideHelper.DetailTypes detailType, JSONArray jsonArray, Pic[] pics, String[] tabs, String pageTitle){
        this.detailType = detailType;
        this.jsonArray = jsonArray;
        this.pics = pics;
        this.tabs = tabs;
        this.pageTitle = pageTitle;
    }

    public GuideHelper.DetailTypes getDetailType(){
        return this.detailType;
    }

    public JSONArray getJsonArray(){
        return this.jsonArray;
    }

    public Pic[] getPics(){
        return this.pics;
    }

    public String[] getTabs(){
        return this.tabs;
    }

    public String getPageTitle(){
        return this.pageTitle;
    }
}
