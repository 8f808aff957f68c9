package com.beldario.cityguides118.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.start.MainJsonHelper;
import com.beldario.mapbinder.MyPreferencesManager;

import contentserver.ContentServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherHelperTest {

    private ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void forecastIsFetchedForTheRegionCentre() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyPreferencesManager mpm = new MyPreferencesManager(context);
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url(Settings.getCenterMenuUrl("118", "0")).build()).execute().body().string();
        new MainJsonHelper(context, mpm, "118").parseMainJson((JSONObject) new JSONParser().parse(json));

        new WeatherHelper().updateWeather(mpm);

        JSONObject forecast = (JSONObject) new JSONParser().parse(mpm.loadStringPreferences(WeatherHelper.WEATHER_PREF));
        assertEquals("50.0875", server.requests("/data/2.5/forecast").get(0).query.get("lat"));
        JSONArray list = (JSONArray) forecast.get("list");
        assertEquals(40, list.size());
        double kelvin = ((Number) ((JSONObject) ((JSONObject) list.get(0)).get("main")).get("temp")).doubleValue();
        assertTrue(kelvin > 250 && kelvin < 310);
    }
}
