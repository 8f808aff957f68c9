/*
 * Supplies colors for the UI: a title color cached in memory and saved as an int preference, an
 * RGB color read from a JSON array with a given alpha, a resource color looked up in the way the
 * API level allows, and black with a given alpha. The getter reads the title color through a
 * preferences manager passed in by the caller, while the setter saves it through one built from
 * the stored context.
 */
package com.beldario.cityguides118.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.beldario.mapbinder.MyPreferencesManager;

import org.json.simple.JSONArray;

public class ColorsManager {
    static final String LOG_TAG = "ColorsManager";
    /**
     * The value 0 means the color has not been loaded yet.
     */
    int titleColor = 0;
    Context context;

    public ColorsManager(Context c) {
        context = c;
    }

    /**
     * Reads the preference only while the cache is 0. If the stored value is also 0, the result is
     * blue, and the cache stays 0, so the next call reads the preference again. A title color of 0
     * (fully transparent black) therefore always comes back as blue.
     */
    public int getTitleColor(MyPreferencesManager myPreferencesManager) {
        if (titleColor == 0) {
            titleColor = myPreferencesManager.loadIntPreferences("titleColor");
            if (titleColor == 0) {
                return Color.BLUE;
            }
        } else {
            return titleColor;
        }
        return titleColor;
    }

    public void setTitleColor(int color) {
        titleColor = color;
        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
        myPreferencesManager.saveIntPreferences("titleColor", titleColor);
    }

    /**
     * arr must be a JSONArray or null. For example, [255, "128", 0] with alpha 200 gives argb(200,
     * 255, 128, 0). A null array, or one with fewer than three entries, gives black at the given
     * alpha.
     */
    public int getColorByArray(Object arr, int alpha) {
        int r = 0, g = 0, b = 0;
        if (arr != null) {
            JSONArray color = (JSONArray) arr;
            if (color.size() >= 3) {
                try {
                    r = Integer.valueOf(color.get(0).toString());
                    g = Integer.valueOf(color.get(1).toString());
                    b = Integer.valueOf(color.get(2).toString());
                } catch (NumberFormatException nfe) {
                    // components from the first unparsable one on stay 0
                }
            }
        }

        return Color.argb(alpha, r, g, b);
    }

    public int getColor(int id) {
        // Context.getColor exists only from API 23, so older versions go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }else {
            return context.getResources().getColor(id);
        }
    }

    public static int getDarkColorWithAlpha(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }
}
