/*
 * Maps a menu item's type string to an Intent and starts it at once from the given context, so
 * constructing the object is the whole action and the instance is not used afterwards. Screens of
 * the app get only the extras they read, such as title, url, page id or source. Invitation,
 * contact and unknown types leave the app through implicit intents.
 */
package com.beldario.cityguides118.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldario.cityguides118.activities.GuideActivity;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.billing.BillingActivity;
import com.beldario.cityguides118.binder_module.NewBindActivity;
import com.beldario.cityguides118.binder_module.RegionBindActivity;
import com.beldario.cityguides118.images.ImageActivity;
import com.beldario.cityguides118.map_module.FavoriteMapActivity;
import com.beldario.cityguides118.map_module.MapSettingsActivity;
import com.beldario.cityguides118.map_module.route.RouteActivity;
import com.beldario.cityguides118.map_module.route.RouteMapActivity;
import com.beldario.cityguides118.preferences.SettingsActivity;

/**
 * Opens what a menu item of the given type stands for; building it is the whole work. url is the
 * item's link, title its text.
 */
public class IntentChooser {

    public IntentChooser(Context context, String type, String url, String title) {
        Intent intent;
        // Matching is exact and case-sensitive, so any type not listed, a misspelt one included,
        // falls to the default and is opened as a web link.
        switch (type) {
            case "main":
                intent = new Intent(context, MainActivity.class);
                break;
            case "favorites":
                intent = new Intent(context, FavoriteMapActivity.class);
                intent.putExtra("title", title);
                break;
            // url must not be null on this branch, since isEmpty is called on it.
            case "route":
                // a route's id opens that route, no id the list of routes
                if (url.isEmpty()) {
                    intent = new Intent(context, RouteActivity.class);
                } else {
                    intent = new Intent(context, RouteMapActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    // map_trigger names the map view RouteMapActivity shows, and a route opened
                    // from a menu always asks for the online one.
                    intent.putExtra("map_trigger", "online_map");
                }
                break;
            case "apps_relations":
                intent = new Intent(context, NewBindActivity.class);
                break;
            case "settings":
                intent = new Intent(context, SettingsActivity.class);
                break;
            case "map_settings":
                intent = new Intent(context, MapSettingsActivity.class);
                intent.putExtra("title", title);
                break;
            case "guide":
                intent = new Intent(context, GuideActivity.class);
                // For a guide the url field carries the page id, not a web address.
                intent.putExtra("page_id", url);
                intent.putExtra("page_title", title);
                break;
            case "regions":
                intent = new Intent(context, RegionBindActivity.class);
                break;
            case "premium_access":
                intent = new Intent(context, BillingActivity.class);
                // For premium access the title is passed as from, naming the place the purchase
                // screen was opened from.
                intent.putExtra("from", title);
                break;
            case "picture":
                intent = new Intent(context, ImageActivity.class);
                intent.putExtra("url", url);
                break;
            case "invitation":
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the title and url joined by one space, for example title
                // "Try" and url "x" give "Try x".
                intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                break;
            case "contact_us":
                // The url becomes the SENDTO data, so a mail app picks it up only when it is a
                // mailto: address.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                break;
            default:
                // link_to_single_guide, add_company and other links open in the browser
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, and Android refuses startActivity from a
        // non-activity context without it, so the context passed in is expected to be an activity.
        context.startActivity(intent);
    }
}
