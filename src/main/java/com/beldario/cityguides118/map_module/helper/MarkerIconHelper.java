/*
 * Builds marker icons, as Drawables or Bitmaps, for points shown on the app's maps. For
 * attractions it loads a local photo or a remote image through Picasso and rounds it, gold-tinted
 * when "ratingPlus" is above 100. Otherwise the icon depends on the hosting activity's type:
 * numbered circles on route maps, route-name circles on favourite and all-points maps, a tinted
 * icon with rating text on RestActivity, and a recommended or plain pin elsewhere. Route icons are
 * looked up in RoutePointsTable and RouteTable. The Bitmap variants pass the chosen Drawable
 * through drawableToBitmap. The attraction paths call Picasso's blocking get(), so they must run
 * off the main thread.
 */
package com.beldario.cityguides118.map_module.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.RestActivity;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helpers.RoundedTransformation;
import com.beldario.cityguides118.map_module.route.AllPointsMapActivity;
import com.beldario.cityguides118.map_module.route.FavoriteRouteMapActivity;
import com.beldario.cityguides118.map_module.route.RouteMapActivity;
import com.beldario.cityguides118.utils.ColorsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MarkerIconHelper {
    private static final String LOG_TAG = "MarkerIconHelper";
    private Context context;
    private ColorsManager colorsManager;

    /**
     * The context is also tested with instanceof in getDrawableIcon, so it should be the hosting
     * activity, not an application context.
     */
    public MarkerIconHelper(Context context) {
        this.context = context;
        colorsManager  = new ColorsManager(context);
    }

    public Drawable getDrawableIconForAttractions(HashMap<String, String> map, boolean isOffline, String rootFolder, String serverId) {
        Drawable icon = null;
        // A missing key also lands in the catch, because parseInt(null) throws
        // NumberFormatException, so ratingPlus stays 0 and the colour is white.
        int ratingPlus = 0;
        try {
            ratingPlus = Integer.parseInt(map.get("ratingPlus"));
        } catch (NumberFormatException e) {

        }

        int color;
        // For example, 150 gives gold, while exactly 100 gives white.
        if (ratingPlus > 100) {
            color = Color.parseColor("#FFD700");
        } else {
            color = Color.WHITE;
        }
        // The colour is passed into the rounding transformation applied to the photo.
        icon = getIconForAttractionByFile(map, rootFolder, color);

        // The URL fallback runs only when isOffline is true and no local file was found; the
        // callers pass whether the internet is available there, so offline the plain pin stands in.
        if (icon == null && isOffline)
            icon = getIconForAttractionByUrl(serverId, color);
        else if (icon == null)
            icon = getDrawableById(R.drawable.normal_pin);
        return icon;
    }

    public Drawable getFavIcon() {
        return getDrawableById(R.drawable.ic_myfavorite);
    }

    public Drawable getDrawableIcon(HashMap<String, String> map) {
        Drawable icon;
        // Order matters: RouteMapActivity is tested first, and any other context falls through to
        // the normal-map pins.
        if (context instanceof RouteMapActivity) {
            icon = getIconForRouteMap(map);
        } else if ((context instanceof FavoriteRouteMapActivity) || (context instanceof AllPointsMapActivity)) {
            icon = getIconForFavoriteRouteMap(map);
        } else if (context instanceof RestActivity) {
            // A missing rating draws empty text on the icon.
            String rating = map.get("ratingPlus") == null ? "" : map.get("ratingPlus");
            icon = getRestDrawable(rating);
        } else {
            icon = getIconForNormalMap(map);
        }

        return icon;
    }

    private Drawable getDrawableWithText(String title, int width, int height) {
        if (title == null)
            title = "";
        // The bitmap is square, width dp on each side; textSize is only a 3 dp baseline nudge, not
        // the font size.
        float diameter = Helper.dipToPixels(context, width);
        float side = Helper.dipToPixels(context, width);
        float textSize = Helper.dipToPixels(context, 3);

        Bitmap bitmap = Bitmap.createBitmap((int) diameter, (int) side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int color;
        // Titles "DAY 1" to "DAY 8" get fixed colours; any other title, including "", uses the
        // theme title colour.
        if (title.equals("DAY 1")) {
            color = Color.BLUE;
        } else if (title.equals("DAY 2")){
            color = Color.GREEN;
        } else if (title.equals("DAY 3")) {
            color = Color.RED;
        } else if (title.equals("DAY 4")) {
            color = ContextCompat.getColor(context, R.color.Magenta);
        } else if (title.equals("DAY 5")) {
            color = ContextCompat.getColor(context, R.color.SandyBrown);
        } else if (title.equals("DAY 6")) {
            color = ContextCompat.getColor(context, R.color.PowderBlue);
        } else if (title.equals("DAY 7")) {
            color = ContextCompat.getColor(context, R.color.Wheat);
        } else if (title.equals("DAY 8")) {
            color = ContextCompat.getColor(context, R.color.Gold);
        } else {
            color = colorsManager.getTitleColor(new MyPreferencesManager(context));
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The circle fills the whole bitmap, centred with a radius of half its side.
        canvas.drawCircle((int) diameter / 2f, (int) diameter / 2f, (int) diameter / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The font size is a fixed 18 px, independent of screen density.
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        // drawText's y is the baseline, so adding 3 dp to the centre puts the text roughly in the
        // middle.
        canvas.drawText(title, (int) diameter / 2f, (int) side / 2f + (int) textSize, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        // Before Lollipop the drawable is wrapped and mutated so changes to it don't affect the
        // shared resource instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // Rasterised at the drawable's intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private Drawable getRestDrawable(String title) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_my_beenhere_black_24dp);
        // The tint is applied to the drawable returned for this resource before it is drawn into
        // the bitmap below.
        DrawableCompat.setTint(drawable, Color.parseColor("#E9967A"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // Text size comes from an integer resource; the baseline is moved 2 dp below the centre.
        paint.setTextSize(context.getResources().getInteger(R.integer.marker_text_size));
        paint.setTextAlign(Paint.Align.CENTER);
        float textSize = Helper.dipToPixels(context, 2);
        canvas.drawText(title, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + (int) textSize, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Drawable getIconForAttractionByFile(HashMap<String, String> map, String rootFolder, int color) {
        Drawable icon;
        // The photo path is <folder>pics/<rootFolder>/204/<server_id>.jpg, e.g. server_id "42"
        // resolves to ".../204/42.jpg".
        File dirPics = new File(new Helper(context).getZenrafenFolder() + "pics/" + rootFolder + "/");
        File filePic = new File(dirPics, "204/" + map.get("server_id") + ".jpg");
        icon = null;
        if (filePic.exists()) {
            // Converts 68 dp to pixels, e.g. 136 px square at density 2.0.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());

            Bitmap bitmap;
            try {
                // get() loads synchronously; any failure leaves icon null, so the caller falls
                // back to the URL or the plain pin.
                bitmap = Picasso.with(context).
                        load(filePic).resize(width, width).
                        transform(new RoundedTransformation(250, 0, color)).
                        get();
                icon = new BitmapDrawable(bitmap);
            } catch (Exception e) {

            }
        }
        return icon;
    }


    private Drawable getIconForAttractionByUrl(String serverId, int color) {
        Drawable icon;
        // serverId is handed to Picasso as the image location; a null value or an IOException
        // yields the plain pin.
        if (serverId != null) {
            try {
                icon = drawableFromUrl(serverId, color);
            } catch (IOException e) {
                icon = getDrawableById(R.drawable.normal_pin);
            }
        } else {
            icon = getDrawableById(R.drawable.normal_pin);
        }
        return icon;
    }


    /**
     * Uses the same 68 dp size and rounding as the local-file path; IOException from get()
     * propagates to getIconForAttractionByUrl.
     */
    private Drawable drawableFromUrl(final String url, int color) throws IOException {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());

        Bitmap bitmap;
            bitmap = Picasso.with(context).
                    load(url).resize(width, width).
                    transform(new RoundedTransformation(250, 0, color)).
                    get();

        return new BitmapDrawable(bitmap);
    }


    private Drawable getIconForNormalMap(HashMap<String, String> map) {
        Drawable icon;
        // Only a "recommended" value of 1 selects the recommended icon; a missing or non-numeric
        // value counts as 0 and gives the plain pin.
        Object markerRecommended = map.get("recommended");
        int markerRecommendedIntValue = 0;
        if (markerRecommended != null) {
            try {
                markerRecommendedIntValue = Integer.parseInt(markerRecommended.toString());
            } catch (Exception e) {

            }
        }

        if (markerRecommendedIntValue == 1) {
            icon = getDrawableById(R.drawable.icon_map_recommended);
        } else {
            icon = getDrawableById(R.drawable.normal_pin);
        }
        return icon;
    }


    private Drawable getIconForFavoriteRouteMap(HashMap<String, String> map) {
        Drawable icon;
        Object markerFavorite = map.get("favorite");
        Object serverId = map.get("server_id");

        int markerFavoriteIntValue = 0;

        if (markerFavorite != null) {
            try {
                markerFavoriteIntValue = Integer.parseInt(markerFavorite.toString());
            } catch (Exception e) {

            }
        }

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        // Creating the table first keeps the select below from failing on a fresh database.
        routePointsTable.createTableIfNotExists();

        Drawable iconForMyFavorite = null;
        if (serverId != null) {
            String[] columns = new String[]{"map_id"};
            String where = "server_id=?";
            String[] whereArgs = new String[]{serverId.toString()};

            // Only the first matching row's map_id is used to find the route.
            SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(columns, where, whereArgs);
            routePointsTable.closeDatabase();

            if (routePoints.size() > 0) {
                HashMap<String, String> pointMap = routePoints.get(0);
                String map_id = pointMap.get("map_id");
                RouteTable routeTable = new RouteTable(context);
                String[] routeColumns = new String[]{"name"};
                String routeWhere = "id=?";
                String[] args = new String[]{map_id};
                SparseArray<HashMap<String, String>> routes = routeTable.select(routeColumns, routeWhere, args);
                routeTable.closeDatabase();

                // A point whose route row is gone, or a route without a name, keeps the pin below.
                HashMap<String, String> route = routes.get(0);
                String routeName = route == null ? null : route.get("name");

                if (routeName != null)
                    iconForMyFavorite = getDrawableWithText(routeName.toUpperCase(), 36, 26);
            }
        }


        // With no route icon, "favorite" equal to 1 picks the favourite pin; any other value, or
        // none, picks the plain pin.
        if (iconForMyFavorite == null) {
            if (markerFavoriteIntValue == 1) {
                icon = getDrawableById(R.drawable.favorite_pin);
            } else {
                icon = getDrawableById(R.drawable.normal_pin);
            }
        } else
            icon = iconForMyFavorite;
        return icon;
    }

    private Drawable getIconForRouteMap(HashMap<String, String> map) {
        Drawable icon;
        Object markerFavorite = map.get("favorite");
        Object serverId = map.get("server_id");
        Object mapId = map.get("map_id");

        int markerFavoriteIntValue = 0;

        if (markerFavorite != null) {
            try {
                markerFavoriteIntValue = Integer.parseInt(markerFavorite.toString());
            } catch (Exception e) {

            }
        }

        String orderText = "";
        // Opened before the test below, so closeDatabase runs whether or not a select was made.
        RoutePointsTable routePointsTable = new RoutePointsTable(context);

        Drawable iconForMyFavorite = null;
        // Both server_id and map_id are needed to find this point's place within one route.
        if (serverId != null && mapId != null) {
            String[] columns = new String[]{"my_order"};
            String where = "server_id=? AND map_id=?";
            String[] whereArgs = new String[]{serverId.toString(), mapId.toString()};

            SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(columns, where, whereArgs);
            if (routePoints.size() > 0) {
                Log.d(LOG_TAG, "My order= " + routePoints.get(0).get("my_order"));
                int order = 0;
                try {
                    order = Integer.parseInt(routePoints.get(0).get("my_order"));
                } catch (Exception ignored) {
                }
                // my_order is zero-based, so a stored 0 shows "1"; an unparseable value also shows
                // "1".
                orderText = "" + (order + 1);
                iconForMyFavorite = getDrawableWithText(orderText, 26, 26);
            }
        }
        routePointsTable.closeDatabase();


        if (iconForMyFavorite == null) {
            if (markerFavoriteIntValue == 1) {
                icon = getDrawableById(R.drawable.favorite_pin);
            } else {
                icon = getDrawableById(R.drawable.normal_pin);
            }
        } else
            icon = iconForMyFavorite;
        return icon;
    }

    private Drawable getDrawableById(int drawableId) {
        return context.getResources().getDrawable(drawableId);
    }

    public Bitmap getBitmapIconForAttraction(HashMap<String, String> map, boolean isOffline, String serverId, String rootFolder) {
        // The last two arguments are swapped here to match getDrawableIconForAttractions.
        return drawableToBitmap(getDrawableIconForAttractions(map, isOffline, rootFolder, serverId));
    }

    public Bitmap getBitmapIcon(HashMap<String, String> map) {
        return drawableToBitmap(getDrawableIcon(map));
    }

    public Bitmap drawableToBitmap(Drawable drawable) {

        // Returns the drawable's own bitmap, not a copy, so it is shared with the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Other drawables are rasterised at their intrinsic size, which must be positive, since
        // createBitmap rejects widths or heights of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


}
