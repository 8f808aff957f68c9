package com.beldario.cityguides118.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.beldario.mapbinder.MyPreferencesManager;

import org.mapsforge.map.reader.MapFile;

import java.io.File;
import java.util.Locale;

public class Helper {
    private Context context;

    public Helper(Context context) {
        this.context = context;
    }

    public float dipToPixel(float dp) {
        return dipToPixels(context, dp);
    }

    public static float dipToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The work folder, ending with "/": map zips are downloaded here (the unzip steps read
     * getExternalFilesDir("") too), maps unpacked to <name>-gh/ and pictures kept in pics/<appId>/.
     */
    public String getZenrafenFolder() {
        return context.getExternalFilesDir("") + "/";
    }

    /**
     * True only when a vector map is installed and the server has built a newer one.
     */
    public boolean isMapHaveUpdate() {
        long mapSeconds = getMapUpdateSeconds();
        if (mapSeconds == 0) {
            return false;
        }
        String serverSeconds = Prefs.getMapDateFromServer(new Settings().getAppId(context));
        try {
            return Long.parseLong(serverSeconds) > mapSeconds;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Build date (seconds) written in the header of the installed vector map
     * <folder><name>-gh/<name>.map; 0 when there is no map.
     */
    public long getMapUpdateSeconds() {
        String name = new MyPreferencesManager(context).loadStringPreferences("offline_map_name").replace(".zip", "");
        File file = new File(getZenrafenFolder() + name + "-gh/", name + ".map");
        if (!file.exists()) {
            return 0;
        }
        MapFile mapFile = new MapFile(file);
        long seconds = mapFile.getMapFileInfo().mapDate / 1000;
        mapFile.close();
        return seconds;
    }

    /**
     * Build time (seconds, the server's sqlite_time) of the installed main database of appId, kept
     * under db_build_date_device_<appId> when the database is installed; 0 when unknown.
     */
    public long getDbUpdateSeconds(String appId) {
        String seconds = new MyPreferencesManager(context).loadStringPreferences("db_build_date_device_" + appId);
        try {
            return Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Language of the content (the database columns map_name_<lang>): the language chosen in the
     * settings or else the device's, when the guide has it; otherwise the guide's default
     * language, and "en" while that is unknown.
     */
    public String getLang(LangHelper langHelper) {
        String lang = new MyPreferencesManager(context).loadStringPreferences("user_lang_pref");
        if (lang.isEmpty()) {
            lang = Locale.getDefault().getLanguage();
        }
        if (langHelper.isLangDefLang(lang)) {
            return lang;
        }
        String defLang = langHelper.getDefLang();
        if (defLang.isEmpty()) {
            return "en";
        }
        return defLang;
    }

    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
