/*
 * Callbacks linking guide pages to their host: adding tab pages at positions, toolbar alpha and
 * offset, opening detail or menu views, and sharing the JSON array.
 */
package com.beldario.cityguides118.interfaces;

import com.beldario.cityguides118.fragments.GuidePageFragment;

import org.json.simple.JSONArray;

public interface OnGuideManager {
    void addTabFragment(GuidePageFragment fragment, int position);

    void changeToolbarAlpha(int alpha);

    void setToolbarTranslationY(int y);

    void openDetailFragment(int index);


    JSONArray getJsonArray();

    void openMenuFragment(JSONArray menu);
}
