/*
 * Loads a per-app configuration JSON and spreads its values into preferences. getMainJsonFromFile
 * first tries the copy kept in internal storage under main_json_<appId>, and only if that fails
 * falls back to a bundled asset chosen by the device language. parseMainJson then writes the
 * object back to that same internal file, so later reads find it there instead of in the assets.
 * It also preloads the banner image, records many settings and may initialise mobile ads. The
 * context, the preferences manager and appId are fixed at construction; newHash is only filled in
 * while parsing.
 */
package com.beldario.cityguides118.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.ads.PopUpItem;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.utils.ColorsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MainJsonHelper {

    private static final String LOG_TAG = "MainJsonHelper";
    private AlertDialog alertDialog;
    private MyPreferencesManager myPreferencesManager;
    private Context context;

    /**
     * Null until parseMainJson finds a "sqlite_hash" key, and still null after parsing if that key
     * is absent.
     */
    private String newHash;
    /**
     * Used as a suffix for the internal JSON file name and for several preference keys, so each
     * app id keeps its own copy of these values.
     */
    private String appId = "";

    public MainJsonHelper(Context context, MyPreferencesManager myPreferencesManager, String appId) {
    this.context = context;
        this.myPreferencesManager = myPreferencesManager;
        this.appId = appId;
    }

    /**
     * Returns whatever json-simple parses (usually a JSONObject), or null when both the internal
     * file and the asset fail. The internal copy always wins when it exists and parses.
     */
    public Object getMainJsonFromFile() {

        // Sent on every call, before any read is attempted.
        sendEvent("start", "main json", "finish download success object==null");

        //reading saved json from internal storage
        Object result = null;

        // Null here covers a missing file, an unreadable file and text that is not valid JSON, and
        // all three lead to the asset fallback.
        result = readJsonFromZenrafen();

        if (result != null)
            return result;

        sendEvent("start", "main json", "finish download success object==null no data");

        //checking old type of local json
        BufferedReader reader = null;
        try {

            //choose assets folder by language
            String language = Locale.getDefault().getLanguage();

            // Only the nine listed languages have their own asset folder; any other code falls
            // back to English. For example, "de" reads "de/main_json.txt" and "uk" reads
            // "en/main_json.txt".
            String file = "";

            switch (language) {
                case "ru":
                case "de":
                case "fr":
                case "es":
                case "pt":
                case "it":
                case "ja":
                case "zh":
                case "ko":
                    file = language + "/main_json.txt";
                    break;
                default:
                    file = "en/main_json.txt";
                    break;
            }

            // A missing asset throws IOException, which is caught below and makes the method
            // return null.
            InputStream fis = context.getAssets().open(file);
            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            StringBuilder builder = new StringBuilder();
            String aux = "";

            // readLine drops the line breaks and the lines are joined with no separator. This is
            // fine while breaks fall only between JSON tokens, but a break inside a token would
            // merge its two halves.
            while ((aux = reader.readLine()) != null) {
                builder.append(aux);
            }

            String text = builder.toString();

            JSONParser parser = new JSONParser();
            result = parser.parse(text);
            // The finally block still runs after this return, so the reader is closed on success
            // as well.
            return result;
        } catch (IOException ex) {
            Log.e(LOG_TAG, "IOException: " + ex.getMessage());
            sendEvent("start", "main json", "finish download success object==null IOException");
        } catch (ParseException ex) {
            Log.e(LOG_TAG, "ParseException: " + ex.getMessage());
            sendEvent("start", "main json", "finish download success object==null ParseException");
        } finally {
            // A failure to close is only logged and reported; it does not change the value that is
            // returned.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.d(LOG_TAG, "IOException 2");
                sendEvent("start", "main json", "finish download object==null success IOException 2");
            }
        }

        // Reached only after a caught exception, and result is still null at that point, because
        // it was null before the try and the failed parse never assigned it.
        return result;
    }

    /**
     * Отослать событие в стату (флурри)
     * @param eventName
     * @param param
     * @param subparam
     */
    public void sendEvent(String eventName, String param, String subparam) {
        // Both null and empty sub-parameters are sent as "load", so the event never carries a
        // blank value.
        if(subparam == null || subparam.isEmpty()){
            subparam = "load";
        }

        // The map holds a single entry, with param as the key and subparam as the value.
        Map<String, String> options = new HashMap<>();
        options.put(param, subparam);

        FlurryUtil.logEvent(eventName, options);

    }

    /**
     * Reads the same path that saveJsonToFile writes, so it finds the object stored by the last
     * parseMainJson call.
     */
    private Object readJsonFromZenrafen() {
        String fileName = context.getFilesDir()+"/main_json_"+appId;

        String content = null;
        String log = "";
        try {
            // This overload decodes with the platform default charset, whereas the asset path
            // decodes as UTF-8. A missing file raises FileNotFoundException, which is an
            // IOException and so returns null.
            content = FileUtils.readFileToString(new File(fileName));
        } catch (IOException e) {
            log += "File read failed: " + e.toString();
            Log.d(LOG_TAG, log);
            return null;
        }

        JSONParser parser = new JSONParser();
        Object obj;
        try {
            obj = parser.parse(content);
        } catch (ParseException e) {
            return null;
        }
        // Logs the entire parsed object, which can be large.
        Log.d(LOG_TAG, "Read from file: " + obj);
        return obj;

    }

    /**
     * Overwrites the whole file on every call. A write failure is only logged, and the caller is
     * not told about it.
     */
    private void saveJsonToFile(String json) {
        String fileName = context.getFilesDir()+"/main_json_"+appId;

        Log.d(LOG_TAG, "Save to " + context.getFilesDir());

        try {
            FileUtils.writeStringToFile(new File(fileName), json);
        } catch (IOException e) {
            String log = "File write failed: " + e.toString();
            Log.d(LOG_TAG, log);
        }

    }

    /**
     * A null argument returns at once and stores nothing. Otherwise keys are handled one after
     * another: each present key overwrites its preference, while an absent key leaves the earlier
     * stored value untouched.
     */
    public void parseMainJson(JSONObject result) {
        //обработка параметров из ассет папки или из сохраненного файла

        Log.d(LOG_TAG, "result: " + result);

        if(result == null){
            return;
        }

        // Saved before any key is read, so the next getMainJsonFromFile call returns this object
        // even if a later step stops early.
        saveJsonToFile(result.toJSONString()); //to internal directory

        //прогрузка картинки баннера
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is given a default configuration only the
        // first time.
        if (!imageLoader.isInited()) {
            //use default params
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .build();

        // The view is never placed on screen; it only serves as a display target, so the banner is
        // downloaded and kept in the disc cache for later use.
        ImageView image = new ImageView(context);

        Object val = result.get("update_url");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("update_url", str);
        }

        // The check compares the text form of the value, so both the string "1" and the number 1
        // store 1. Any other value, such as 0 or "yes", stores 0.
        val = result.get("isset_routers");
        if (val != null) {
            String str = val.toString();
            if (str.equals("1")) {
                myPreferencesManager.saveIntPreferences("is_have_guide", 1);
            } else {
                myPreferencesManager.saveIntPreferences("is_have_guide", 0);
            }

        }

        val = result.get("banner_author");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("banner_author", str);
        }

        val = result.get("banner_url");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("top_banner_url", str);

            imageLoader.displayImage(str, image, options);
        }

        val = result.get("mainPics");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("mainPics", str);
        }

        val = result.get("metro");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("metro_"+appId, str);
        }

        val = result.get("default_language");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("start_default_language", str);
        }

        val = result.get("default_languages");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("start_default_languages", str);
        }

        // Only the "langs" entry of the "zim" object is passed on, and it is passed in its text
        // form.
        val = result.get("zim");
        if (val != null) {
            JSONObject jsonObject = (JSONObject) val;
            val = jsonObject.get("langs");
            if (val != null) {
                String str = val.toString();
                Prefs.setZimsMd5ToCheck(str, appId);
            }
        }

        // The corners are mapped to edges: left_up becomes left, left_down becomes bottom,
        // right_down becomes right and right_up becomes top.
        val = result.get("map_borders");
        if (val != null) {
            JSONObject jsonObject = (JSONObject) val;

            val = jsonObject.get("ca_left_up");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("map_border_left", str);
            }

            val = jsonObject.get("ca_left_down");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("map_border_bottom", str);
            }

            val = jsonObject.get("ca_right_down");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("map_border_right", str);
            }

            val = jsonObject.get("ca_right_up");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("map_border_top", str);
            }
        }

        val = result.get("hotel_city_names");
        if (val != null) {
            JSONArray jsonArray = (JSONArray) val;
            myPreferencesManager.saveStringPreferences("hotel_cities_array", jsonArray.toString());
        }

        val = result.get("offlineMap");
        // An empty-string value is skipped here, so a blank offlineMap entry changes none of the
        // offline map settings.
        if (val != null && !val.equals("")) {
            JSONObject jsonObject = (JSONObject) val;

            val =  jsonObject.get("fileSize_v2");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_file_size_v2", str);
            }

            val = jsonObject.get("fileSize_v3");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_file_size_v3", str);
            }

            // Unlike its neighbours, this value is stored through Prefs together with appId rather
            // than through myPreferencesManager.
            val = jsonObject.get("fileTime_v3");
            if (val != null) {
                String str = val.toString();
                Prefs.setMapDateFromServer(appId, str);
            }

            val = jsonObject.get("url");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_url", str);
            }

            val = jsonObject.get("name");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_name", str);
            }

            val = jsonObject.get("fileSize");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_file_size", str);
            }

            //векторные параметры
            val = jsonObject.get("vector_url");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_url_vector", str);
            }

            val = jsonObject.get("vector_name");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_name_vector", str);
            }

            val = jsonObject.get("vector_fileSize");
            if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("offline_map_file_size_vector", str);
            }
        }

        val = result.get("active");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("active", str);
        }

        val = result.get("show_map");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("show_map", str);
        }

        val = result.get("latitude_center");
                      if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("latitude_center", str);
            }

        val = result.get("longitude_center");
                      if (val != null) {
                String str = val.toString();
                myPreferencesManager.saveStringPreferences("longitude_center", str);
            }

        // The raw JSON value is handed to ColorsManager unchanged, and the colour it produces
        // becomes the title colour.
        val = result.get("navbar_background");
        if (val != null) {
            ColorsManager colorsManager = new ColorsManager(context);
            //цвет заголовка из переданного массива
            colorsManager.setTitleColor(colorsManager.getColorByArray(val, 255));
        }

        //is_guide_paid
        val = result.get("is_guide_paid");
        if (val != null) {
            String str = val.toString();
            // The text form of the value goes through Helper.stringToInt before it is stored as
            // the paid status.
            Prefs.setPaidAppStatus(Helper.stringToInt(str));
        }

        //is_show_ads
        val = result.get("is_show_ads");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("is_show_ads", str);
        }

        //admob_number
        val = result.get("admob_number");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("admob_number", str);
        }

                //guide
        val = result.get("guide");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("guide_page_id", str);
        }

        //admob_number_banner
        val = result.get("admob_number_banner");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("admob_number_banner", str);
        }

        //admob_number_banner_guide
        val = result.get("admob_number_banner_guide");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("admob_number_banner_guide", str);
        }

        //admob_number_guide
        val = result.get("admob_number_guide");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("admob_number_guide", str);
        }

        //admob_number_banner (native)
        val = result.get("native_offline");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("admob_number_native_offline", str);
        }

        //admob_number_guide (native)
        val = result.get("native_guide");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("admob_number_native_guide", str);
        }

        val = result.get("banner_big_main_guide");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("banner_big_main_guide", str);
        }

        val = result.get("admob_id_guide");
        if (val != null) {
            String str = val.toString();

            // The raw value is converted first, and the converted id is used both to initialise
            // MobileAds and to be stored, so the preference holds the converted form.
            String admobId = AdsHelper.getAdmobAppId(str);
            Log.d(LOG_TAG, "admobId: "+admobId);

            MobileAds.initialize(context, admobId);
            myPreferencesManager.saveStringPreferences("admob_id_guide", admobId);
        }

        val = result.get("other_cities");
        if (val != null) {
            JSONObject otherCities = (JSONObject) val;

            val = otherCities.get("guide");
            if (val != null) {
                JSONArray jsonArray = (JSONArray) val;
                myPreferencesManager.saveStringPreferences("other_cities_guide", jsonArray.toString());
            }
        }

        // A value that does not parse as an integer stores the default 0. For example "2" stores
        // 2, while "abc" or "2.0" store 0.
        val = result.get("map_setting_type_server");
        if (val != null) {
            String str = val.toString();
            int valueOfSetting = 0;
            try{
                valueOfSetting = Integer.valueOf(str);
            }catch(NumberFormatException e){
                //оставляем значение по-умолчанию
            }
            myPreferencesManager.saveIntPreferences("map_setting_type_server", valueOfSetting);
        }

        val = result.get("public_key");
        if (val != null) {
            String str = val.toString();
            myPreferencesManager.saveStringPreferences("public_key", str);
        }


        //check hash for database
        myPreferencesManager.loadStringPreferences("sqlite_hash_" + appId);
        // Example: with "sqlite_hash":"ab12" in the JSON, newHash becomes "ab12"; without the key
        // it keeps its earlier value.
        val = result.get("sqlite_hash");
        if (val != null) {
            String str = val.toString();
            newHash = str;
        }

        Log.d(LOG_TAG, "newHash = " + newHash);

        val = result.get("sqlite_time");
        if (val != null) {
            String str = val.toString();
            //время сборки бд на сервере
            myPreferencesManager.saveStringPreferences("db_build_date_server_"+appId, str);
        }

        val = result.get("sqlite_size");
        // Example: "12.5" stores 12.5f. A non-numeric value such as "abc" is reported to
        // FlurryUtil.onError and nothing is stored, and an empty string is skipped before parsing
        // is tried.
        if (val != null && !val.equals("")) {
            //ошибку ловим для нечислового значения
            try{
                myPreferencesManager.saveFloatPreferences("db_size_server", Float.valueOf(val.toString()));
            }catch (NumberFormatException e){
                FlurryUtil.onError("main json helper", "sqliteSize", e);
            }

        }
    }

    /**
     * Serialises the list to JSON with Gson and stores it under the given key in the default
     * shared preferences. apply writes asynchronously, so the write may not be on disk yet when
     * this method returns.
     */
    public void savePopupItems(ArrayList<PopUpItem> items, String key) {
        // Save the state
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(items));
        editor.apply();
    }

    /**
     * Returns true whenever the system reports any active network, without checking whether that
     * network is actually usable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
