/*
 * One Robolectric test of the in-app browser: it must load the URL passed in the url extra into
 * its WebView, and finish when the up arrow is tapped.
 */
package com.evrotro.hotels.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import com.evrotro.hotels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void loadsTheGivenUrlAndUpFinishes() {
        // A titleColor extra is supplied alongside the URL, so the screen is built with both
        // extras it reads.
        Intent intent = new Intent().putExtra("url", "https://hotels.example/page").putExtra("titleColor", Color.RED);
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.browser_wv);
        assertEquals("https://hotels.example/page", Shadows.shadowOf(webView).getLastLoadedUrl());

        // Tapping the home item, which is the toolbar's up arrow, must finish the activity.
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
