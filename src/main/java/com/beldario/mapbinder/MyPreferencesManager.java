/*
 * Wraps the app's default SharedPreferences in typed save and load helpers. One editor is made in
 * the constructor and reused. Each save puts a single value and calls commit, so it is written
 * before the call returns. Loads give fixed defaults for missing keys: 0 for numbers, false for
 * booleans, an empty string for strings and null for string sets.
 */
package com.beldario.mapbinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Set;

public class MyPreferencesManager {
    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    public MyPreferencesManager(Context context) {
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = settings.edit();
    }

    public void saveStringSet(String key, Set<String> value) {
        // Below Honeycomb the set is dropped without error, matching loadStringSet, which then
        // returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(key, value);
            editor.commit();
        }
    }

    public Set<String> loadStringSet(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return settings.getStringSet(key, null);
        }
        return null;
    }

    public void saveStringPreferences(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String loadStringPreferences(String key) {
        return settings.getString(key, "");
    }

    public void saveIntPreferences(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public long loadLongPreferences(String key) {
        return settings.getLong(key, 0);
    }
    public void saveLongPreferences(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public int loadIntPreferences(String key) {
        return settings.getInt(key, 0);
    }

    public void saveFloatPreferences(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public float loadFloatPreferences(String key) {
        return settings.getFloat(key, 0f);
    }

    public void saveBooleanPreferences(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * The value is stored as a Gson JSON string under the key, so it reads back through
     * loadStringPreferences as text and needs Gson to parse.
     */
    public void saveSerializable(String key, Object value) {
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(key,json);
        editor.commit();
    }

    public boolean loadBooleanPreferences(String key) {
        return settings.getBoolean(key, false);
    }
}
