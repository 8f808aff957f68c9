package com.beldario.cityguides118.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.cityguides118.interfaces.OnGuideManager;
import com.beldario.cityguides118.objects.GuideMenu;
import com.beldario.cityguides118.objects.GuideSelectedArray;
import com.beldario.cityguides118.objects.Pic;
import com.beldario.mapbinder.MyPreferencesManager;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The guide of a page id: a JSON array of sections {title, level, data}, kept in a file once it is
 * downloaded. The sections of the top level make the menu; a section with the deeper sections
 * after it makes one detail page.
 */
public class GuideHelper {
    static final String TAG = "GuideHelper";

    public enum DetailTypes {SIMPLE, FULL}

    private Context context;

    public GuideHelper(Context context) {
        this.context = context;
    }

    /**
     * The page id of lang in the "guide" object of the main json; "" when it has none.
     */
    public String getPageIdFromPref(String lang, MyPreferencesManager myPreferencesManager) {
        String json = myPreferencesManager.loadStringPreferences("guide_page_id");
        try {
            Object pageId = ((JSONObject) new JSONParser().parse(json)).get(lang);
            return pageId == null ? "" : pageId.toString();
        } catch (ParseException e) {
            return "";
        }
    }

    private File getJsonFile(String pageId) {
        return new File(context.getFilesDir(), "guide_" + pageId + ".json");
    }

    /**
     * The saved guide as a JSONArray, or null when it has not been downloaded.
     */
    public Object getJsonFromFile(String pageId) {
        File file = getJsonFile(pageId);
        if (!file.exists()) {
            return null;
        }
        try {
            return new JSONParser().parse(FileUtils.readFileToString(file));
        } catch (IOException | ParseException e) {
            Log.e(TAG, "guide file " + pageId, e);
            return null;
        }
    }

    /**
     * Downloads the guide, saves it and hands it to openMenuFragment on the main thread; when the
     * download fails the activity says there is no connection.
     */
    public void saveJsonFromWeb(final String lang, final String pageId, final OnGuideManager onGuideManager, final ProgressBar progressBar) {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected void onPreExecute() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected JSONArray doInBackground(Void... voids) {
                Request request = new Request.Builder().url(getGuideUrl(lang, pageId)).build();
                try {
                    Response response = new OkHttpClient().newCall(request).execute();
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    JSONArray jsonArray = (JSONArray) new JSONParser().parse(body);
                    FileUtils.writeStringToFile(getJsonFile(pageId), body);
                    return jsonArray;
                } catch (IOException | ParseException | ClassCastException e) {
                    Log.e(TAG, "guide download " + pageId, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (jsonArray != null) {
                    onGuideManager.openMenuFragment(jsonArray);
                } else if (context instanceof Activity) {
                    new NoInternetSnack(((Activity) context).findViewById(android.R.id.content)).show();
                }
            }
        }.execute();
    }

    private static String getGuideUrl(String lang, String pageId) {
        return "http://mt.cityguide.example/api/guide/lang/" + lang + "/id/" + pageId;
    }

    private static long getLevel(JSONObject section) {
        Object level = section.get("level");
        return level == null ? 0 : (Long) level;
    }

    private static String getString(JSONObject jsonObject, String key) {
        Object value = jsonObject.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * One row for each section of the level of the first one, with its index in the array.
     */
    public ArrayList<GuideMenu> getMainMenu(JSONArray jsonArray) {
        ArrayList<GuideMenu> guideMenus = new ArrayList<>();
        if (jsonArray.isEmpty()) {
            return guideMenus;
        }
        long topLevel = getLevel((JSONObject) jsonArray.get(0));
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject section = (JSONObject) jsonArray.get(i);
            if (getLevel(section) == topLevel) {
                guideMenus.add(new GuideMenu(getString(section, "title"), i));
            }
        }
        return guideMenus;
    }

    /**
     * The section at index with the deeper sections after it, their titles, and the pictures of
     * their "images". With more than one section under it the page is FULL, one tab a section;
     * otherwise it is SIMPLE, one page.
     */
    public GuideSelectedArray getDetailType(int index, JSONArray jsonArray) {
        JSONObject first = (JSONObject) jsonArray.get(index);
        long level = getLevel(first);
        JSONArray sections = new JSONArray();
        sections.add(first);
        for (int i = index + 1; i < jsonArray.size() && getLevel((JSONObject) jsonArray.get(i)) > level; i++) {
            sections.add(jsonArray.get(i));
        }
        String[] tabs = new String[sections.size()];
        ArrayList<Pic> pics = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            JSONObject section = (JSONObject) sections.get(i);
            tabs[i] = getString(section, "title");
            Object data = section.get("data");
            if (data == null) {
                continue;
            }
            for (Object block : (JSONArray) data) {
                Object images = ((JSONObject) block).get("images");
                if (images == null) {
                    continue;
                }
                for (Object image : (JSONArray) images) {
                    JSONObject picture = (JSONObject) image;
                    pics.add(new Pic(getString(picture, "url"), getString(picture, "owner"),
                            getString(picture, "licence"), getString(picture, "original")));
                }
            }
        }
        DetailTypes detailType = sections.size() > 2 ? DetailTypes.FULL : DetailTypes.SIMPLE;
        return new GuideSelectedArray(detailType, sections, pics.toArray(new Pic[0]), tabs, getString(first, "title"));
    }
}
