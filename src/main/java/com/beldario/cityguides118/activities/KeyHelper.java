package com.beldario.cityguides118.activities;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class KeyHelper {

    static final String TAG = "KeyHelper";

    // Current UTC time in seconds, with a random digit after each of its digits
    public static String getKey() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        String key = String.valueOf(c.getTimeInMillis()/1000);
        char[] chars = key.toCharArray();
        key = "";
        for (int i = 0; i < chars.length; i++) {
            key += chars[i];
            key += new Random().nextInt(9);
        }
        return key;
    }
}
