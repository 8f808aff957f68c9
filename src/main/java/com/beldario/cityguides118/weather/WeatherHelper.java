/*
 * Fetches a forecast over HTTPS for the centre coordinates stored in preferences and caches the raw
 * response body under WEATHER_PREF. Separately, getWeatherData turns an already parsed JSON object
 * into a Weather holding up to five daily max and min Celsius strings, plus the current
 * temperature in both units. updateWeather makes a blocking network call, so Android requires it
 * to run off the main thread.
 */
package com.beldario.cityguides118.weather;

import android.util.Log;

import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.objects.Weather;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WeatherHelper {
    public static final String WEATHER_PREF = "weather_data";
    private static final String key = "YOUR_OPENWEATHERMAP_API_KEY";
    private static final String url = "https://api.openweathermap.org/data/2.5/forecast?";
    private static final String TAG = "WeatherHelper";

    public void updateWeather(MyPreferencesManager myPreferencesManager) {
        String latitude = myPreferencesManager.loadStringPreferences("latitude_center");
        // Without both coordinates no request is made and the previously cached data stays as it
        // is.
        if (latitude == null || latitude.equals("")) {
            return;
        }
        String longitude = myPreferencesManager.loadStringPreferences("longitude_center");
        if (longitude == null || longitude.equals("")) {
            return;
        }
        String urlString = url + "APPID=" + key + "&lat=" + latitude + "&lon=" + longitude;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlString)
                .build();
        try {
            // execute blocks until the response arrives. The body is logged even on failure, but
            // only a successful body overwrites the cache. An IOException is reported through
            // FlurryUtil and also leaves the cache untouched.
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.d(TAG, "result = " + result);
            if (response.isSuccessful()) {
                myPreferencesManager.saveStringPreferences(WEATHER_PREF, result);
            }

        } catch (IOException e) {
            FlurryUtil.onError(TAG, "updateWeather IOException", e);
        }

    }

    /**
     * Any missing level returns a Weather with empty current strings and two arrays of five nulls,
     * so callers must handle null entries.
     */
    public Weather getWeatherData(Object result) {
        String currentTempC = "";
        String currentTempF = "";
        String currentTemp = "";
        String[] max = new String[5];
        String[] min = new String[5];
        if (result == null) {
            return new Weather(max, min, currentTempC, currentTempF);
        }

        // A result that is not a JSONObject causes a ClassCastException here.
        JSONObject weather = (JSONObject) result;
        if (weather == null) {
            return new Weather(max, min, currentTempC, currentTempF);
        }

        JSONObject data = (JSONObject) weather.get("data");
        if (data == null) {
            return new Weather(max, min, currentTempC, currentTempF);
        }

        JSONArray current_condition = (JSONArray) data.get("current_condition");
        if (current_condition != null) {
            // Only the first current_condition entry is read.
            JSONObject current = (JSONObject) current_condition.get(0);
            if (current != null) {
                currentTempC = current.get("temp_C").toString();
                currentTempF = current.get("temp_F").toString();
                currentTemp = currentTempC + "\u00B0C | "+ currentTempF + "\u00B0F";
            }
        }

        JSONArray list = (JSONArray) data.get("weather");
        if (list == null) {
            return new Weather(max, min, currentTempC, currentTempF);
        }

        // At most five days are kept: a list of 7 fills indices 0 to 4, while a list of 3 leaves
        // max[3], max[4], min[3] and min[4] null.
        for (int i = 0; i < list.size(); i++) {
            if (i >= 5) {
                break;
            }
            JSONObject item = (JSONObject) list.get(i);
            if (item != null) {
                max[i] = item.get("maxtempC").toString();
                min[i] = item.get("mintempC").toString();
            }
        }
        return new Weather(max, min, currentTempC, currentTempF);
    }


}
