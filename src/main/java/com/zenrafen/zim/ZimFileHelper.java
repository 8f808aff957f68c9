package com.zenrafen.zim;

import android.content.Context;

import com.zenrafen.zim.objects.ZimLang;

import java.io.File;

/**
 * Where a region's guide files live, and which languages the server offers them in.
 */
public class ZimFileHelper {
    /**
     * Set from the main json's zim langs (helper.Prefs.setZimsMd5ToCheck).
     */
    private static final String ZIM_CHECKED = "zim_langs_array_checked_";

    private Context context;
    private String appId;

    public ZimFileHelper(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * files/zim/<appId>/, which the region picker deletes with the region.
     */
    public File getZimDirectory() {
        return new File(context.getFilesDir().getAbsolutePath() + "/zim/" + appId + "/");
    }

    /**
     * Empty when the main json offered none.
     */
    public ZimLang[] getZimLangsToCheck(String appId) {
        String json = new MyPreferencesManager(context).loadStringPreferences(ZIM_CHECKED + appId);
        if (json.isEmpty()) {
            return new ZimLang[0];
        }
        return GsonUnmarshaller.unmarshal(ZimLang[].class, json);
    }
}
