package com.beldario.cityguides118.objects;

/**
 * One entry of the forecast's "list", filled by Gson: dt (seconds) and main.temp.
 */
public class WeatherExt {
    private long dt = 0;
    private WeatherMain main;

    public long getDt() {
        return dt;
    }

    public WeatherMain getMain() {
        return main;
    }
}
