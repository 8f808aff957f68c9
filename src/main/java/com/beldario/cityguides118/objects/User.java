/*
 * Holds a user's language, email, name and registration date as mutable fields, with TABLE_NAME
 * giving the "users" table name as a constant.
 */
package com.beldario.cityguides118.objects;

public class User {
    public static final String TABLE_NAME = "users";

    private String lang = "";
    private String email = "";
    private String name = "";
    /**
     * A long set only through the constructor or setRegDate; its unit is not fixed here.
     */
    private long regDate = 0;

    /**
     * Leaves the strings empty and regDate 0, to be filled through the setters.
     */
    public User(){

    }

    public User(String lang, String email, String name, long regDate){
        this.lang = lang;
        this.email = email;
        this.name = name;
        this.regDate = regDate;
    }

    public void setLang(String lang){
        this.lang = lang;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getLang(){
        return this.lang;
    }

    public String getEmail(){
        return this.email;
    }
    public String getName(){
        return this.name;
    }

    public long getRegDate(){
        return this.regDate;
    }

    public void setRegDate(long date){
        this.regDate = date;
    }
}
