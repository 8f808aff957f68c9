/*
 * Wraps the app's default SharedPreferences so values can be saved and read by key. A single
 * editor, created in the constructor, is reused by every save, and each save puts one value and
 * commits synchronously. Each load returns a fixed default when the key is absent: an empty
 * string, zero, false, or null for string sets.
 */
package com.zenrafen.zim;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyPreferencesManager {

    SharedPreferences settings;
    /**
     * Shared by all save methods, so a commit also writes any edits still pending on this editor.
     */
    SharedPreferences.Editor editor;

    Context context;

    public MyPreferencesManager(Context context){
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = settings.edit();
    }

    @SuppressLint("NewApi")
    public void saveStringSet(String key, Set<String> values){
        // Below API 11 the set is dropped without notice, and no commit runs.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {

            editor.putStringSet(key, values);
            editor.commit();
        }
    }
    @SuppressLint("NewApi")
    public Set<String> loadStringSet(String key) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            // Null here matches the result for an absent key on newer platforms.
            return null;
        }
        return settings.getStringSet(key,null);
    }

    public void saveStringPreferences(String key, String value){
        editor.putString(key,value);
        editor.commit();
    }


    public String loadStringPreferences(String key){
        // A stored empty string and a missing key return the same value.
        return settings.getString(key,"");
    }

    public void saveIntPreferences(String key, int value){
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * Reading a key stored under another type, such as an int, throws ClassCastException.
     */
    public long loadLongPreferences(String key){
        return settings.getLong(key,(long)0);
    }

    public void saveLongPreferences(String key, long value){
        editor.putLong(key,value);
        editor.commit();
    }

    public int loadIntPreferences(String key){
        return settings.getInt(key,0);
    }

    public void saveFloatPreferences(String key, float value){
        editor.putFloat(key,value);
        editor.commit();
    }


    public float loadFloatPreferences(String key){
        return settings.getFloat(key,0f);
    }

    public void saveBooleanPreferences(String key, boolean value){
        editor.putBoolean(key,value);
        editor.commit();
    }



    public boolean loadBooleanPreferences(String key){
        return settings.getBoolean(key,false);
    }
}
