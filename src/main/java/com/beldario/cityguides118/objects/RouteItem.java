/*
 * A Route plus a key; the copy constructor reuses a Route's name and type and attaches the key,
 * which otherwise stays empty.
 */
package com.beldario.cityguides118.objects;

public class RouteItem extends Route{
    private String key = "";
    public RouteItem(String name, String type){
        super(name, type);
    }

    public RouteItem(Route route, String key){
        super(route.getName(), route.getType());
        this.key = key;
    }

    public String getKey(){
        return this.key;
    }
}
