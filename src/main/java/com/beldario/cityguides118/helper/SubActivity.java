package com.beldario.cityguides118.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.mapbinder.MyPreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's inner screens: the chosen language, the preferences, the title colour, the
 * action bar set by the screen, Up closing the screen, and analytics events.
 */
public abstract class SubActivity extends AppCompatActivity implements OnEventSend {
    protected String TAG = "SubActivity";
    protected int titleColor;
    // public: the map fragments and helpers reach it through their host activity
    public MyPreferencesManager myPreferencesManager;

    public abstract void setTag();

    public abstract void setBarParams();

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = new MyPreferencesManager(newBase).loadStringPreferences("user_lang_pref");
        if (!language.isEmpty()) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTag();
        myPreferencesManager = new MyPreferencesManager(this);
        titleColor = new ColorsManager(this).getTitleColor(myPreferencesManager);
    }

    /**
     * Runs after the screen's own onCreate, so the bar is set up also on screens that do not call
     * setBarParams themselves.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setBarParams();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        if (label == null || label.isEmpty()) {
            label = "load";
        }
        Map<String, String> params = new HashMap<>();
        params.put(action, label);
        FlurryUtil.logEvent(category, params);
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, "");
    }
}
