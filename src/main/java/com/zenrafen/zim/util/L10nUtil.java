package com.zenrafen.zim.util;

import android.content.res.Resources;
import android.util.SparseArray;

import com.beldario.cityguides118.App;
import com.zenrafen.zim.page.PageTitle;

/**
 * Strings the article page shows, by resource id.
 */
public final class L10nUtil {

    /**
     * In the app's language: the reader has its strings in no other.
     */
    public static SparseArray<String> getStringsForArticleLanguage(PageTitle title, int[] strings) {
        Resources resources = App.getContext().getResources();
        SparseArray<String> array = new SparseArray<>();
        for (int id : strings) {
            array.put(id, resources.getString(id));
        }
        return array;
    }

    private L10nUtil() {
    }
}
