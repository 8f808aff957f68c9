package com.beldario.cityguides118.adapters;

import java.util.Calendar;
import java.util.TimeZone;

public class Timer {

    // Current UTC time in whole seconds, as text for request urls
    public static String getUtcTime() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return String.valueOf(c.getTimeInMillis() / 1000);
    }
}
