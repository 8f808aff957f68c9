/*
 * Robolectric unit tests of two map helpers: MapHelper.sortData, which orders point records by the
 * sort type saved in preferences, and the circle views, whose normal background colour is read
 * through their state-list drawable. The sort test feeds three points that share a longitude and
 * differ only in latitude, so both the distance order and the distance value can be worked out by
 * hand.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.View;

import com.beldario.mapbinder.MyPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MapHelperTest {

    /**
     * Each point is a string map, as the sorter expects, and every point uses the same longitude
     * of 30.0.
     */
    private static HashMap<String, String> point(String name, String latitude, String recommended) {
        HashMap<String, String> item = new HashMap<>();
        item.put("name", name);
        item.put("latitude", latitude);
        item.put("longitude", "30.0");
        item.put("recommended", recommended);
        return item;
    }

    /**
     * Joins the names in the sorted order, so "bac" means b, then a, then c.
     */
    private static String names(MarkersSorted[] sorted) {
        StringBuilder names = new StringBuilder();
        for (MarkersSorted row : sorted) {
            names.append(row.item.get("name"));
        }
        return names.toString();
    }

    /**
     * The list's sort menu: 1 nearest first, 2 by name, 0 recommended first.
     */
    @Test
    public void sortDataOrdersTheListAsTheSortMenuChose() {
        MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
        MapHelper mapHelper = new MapHelper(prefs);
        SparseArray<HashMap<String, String>> data = new SparseArray<>();
        data.append(0, point("b", "59.2", "0"));
        data.append(1, point("c", "59.0", "1"));
        data.append(2, point("a", "59.1", "0"));
        Location here = new Location("test");
        here.setLatitude(59.3);
        here.setLongitude(30.0);

        // The sort type is read from preferences on each call, so saving a new value changes the
        // order on the next sortData call.
        prefs.saveIntPreferences("maplist_sort_type", 1);
        MarkersSorted[] nearest = mapHelper.sortData(here, data);
        // Seen from 59.3 the points lie 0.1, 0.2 and 0.3 degrees of latitude away, giving the
        // order b, a, c.
        assertEquals("bac", names(nearest));
        // The distance is in kilometres: 0.1 degree of latitude is about 11.1 km.
        assertEquals(11.1f, nearest[0].distance, 0.1f);

        prefs.saveIntPreferences("maplist_sort_type", 2);
        assertEquals("abc", names(mapHelper.sortData(here, data)));

        prefs.saveIntPreferences("maplist_sort_type", 0);
        // Only the first entry is checked, because c is the only recommended point and a and b tie
        // on that key.
        assertEquals("c", names(mapHelper.sortData(here, data)).substring(0, 1));
    }

    private static int normalColour(View circle) {
        // When the view is not pressed, the current drawable of the state list is the normal
        // GradientDrawable, and its default colour is the one that was set.
        return ((GradientDrawable) ((StateListDrawable) circle.getBackground()).getCurrent()).getColor().getDefaultColor();
    }

    /**
     * Each circle keeps the colour it was given, the pressed light blue only when pressed.
     */
    @Test
    public void circlesKeepTheirOwnColours() {
        CircleView red = new CircleView(RuntimeEnvironment.getApplication());
        red.setCircleBackGround(Color.RED);
        CircleSmallView green = new CircleSmallView(RuntimeEnvironment.getApplication());
        green.setCircleBackGround(Color.GREEN);
        // Two different circle classes with different colours check that setting one circle's
        // colour does not change the other's.
        assertEquals(Color.RED, normalColour(red.linearLayout));
        assertEquals(Color.GREEN, normalColour(green.linearLayout));
    }
}
