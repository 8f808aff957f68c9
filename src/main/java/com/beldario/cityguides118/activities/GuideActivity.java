/*
 * Shows a travel guide's menu for one page in a chosen language, built from JSON that is read from
 * a local file or, when there is none, requested from the web through GuideHelper with this
 * activity passed along. The language comes from a saved preference, else the device language if
 * it is one of ten supported codes, else English; the page id comes from the intent or, failing
 * that, the stored page id for that language. Tapping a row maps its list position to an index in
 * the JSON array, classifies that entry and opens one of three detail activities. When no subtitle
 * is passed, the options menu offers the languages found in a stored JSON object, and picking one
 * saves it and reloads the page. It also serves OnGuideManager callbacks that recolor, move and
 * report the toolbar and JSON.
 */
package com.beldario.cityguides118.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.GuideAdapter;
import com.beldario.cityguides118.fragments.GuidePageFragment;
import com.beldario.cityguides118.helper.AdsInterstitialHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.helpers.GuideHelper;
import com.beldario.cityguides118.interfaces.OnGuideManager;
import com.beldario.cityguides118.objects.GuideMenu;
import com.beldario.cityguides118.objects.GuideSelectedArray;
import com.beldario.cityguides118.utils.ColorsManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.simple.JSONArray;

public class GuideActivity extends SubActivity implements OnGuideManager {

    static final String TAG = "GuideActivity";

    /**
     * Indexed by pager position and filled through addTabFragment.
     */
    private ArrayList<GuidePageFragment> tabFragments;
    GuideHelper guideHelper;
    /**
     * Base bar color from ColorsManager; setBarParams uses it as given, while changeToolbarAlpha
     * keeps its red, green and blue and swaps only the alpha.
     */
    private int titleColor = 0;
    private Toolbar toolbar;
    /**
     * Null when the intent has no subtitle; this chooses both the toolbar layout (plain title or
     * two custom lines) and whether the language menu is built.
     */
    private String subtitle;
    private String GUIDE_LANG_PREF = "guide_lang_pref";
    /**
     * The current page's JSON; openDetailFragment looks up menu rows in it, so it is replaced
     * together with guideMenus in openMenuFragment.
     */
    private JSONArray jsonArray;
    /**
     * Rows shown in the list; each carries the JSON index it came from, so a list position need
     * not equal a JSON position.
     */
    private ArrayList<GuideMenu> guideMenus;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        tabFragments = new ArrayList<>();
        guideHelper = new GuideHelper(this);
        ColorsManager colorsManager = new ColorsManager(this);
        titleColor = colorsManager.getTitleColor(myPreferencesManager);

        // The interstitial check runs first and is given the current connection state.
        AdsInterstitialHelper adsInterstitialHelper = new AdsInterstitialHelper(this, myPreferencesManager);
        Helper helper = new Helper(this);
        boolean current_connection = helper.isInternetAvailable();
        adsInterstitialHelper.checkAdAndShow(current_connection);

        toolbar = (Toolbar) findViewById(R.id.guide_toolbar);
        setSupportActionBar(toolbar);

        String title = getIntent().getStringExtra("page_title");

        // A null or empty title falls back to the travel guide string.
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.travel_guide);
        }
        subtitle = getIntent().getStringExtra("page_subtitle");

        // These run after setSupportActionBar, since each reads getSupportActionBar and skips its
        // work when that is null.
        setArrowToBar();
        setToolbarTitle(title, subtitle);
        setBarParams();

        listView = (ListView) findViewById(R.id.guide_lv);

        // The language is resolved first because both the page id fallback and any download need
        // it.
        String lang = getLang();
        String pageId = getPageId(lang);
        createJsonArrayAndOpenMenu(pageId, lang);
    }

    private String getPageId(String lang) {
        String pageId = getIntent().getStringExtra("page_id");
        // An intent page id wins; without one, the stored id for this language is used.
        if (pageId == null || pageId.isEmpty()) {
            pageId = guideHelper.getPageIdFromPref(lang, myPreferencesManager);
        }
        return pageId;
    }

    private String getLang() {
        String lang = myPreferencesManager.loadStringPreferences(GUIDE_LANG_PREF);
        // A saved choice is used as is. Otherwise the device language is kept only if it is one of
        // the ten listed codes; for example a Dutch device ("nl") falls to the default and gets
        // "en", while "ja" passes through unchanged.
        if (lang == null || lang.isEmpty()) {
            Locale locale = Locale.getDefault();
            lang = locale.getLanguage();
            switch (lang) {
                case "ru":
                    break;
                case "de":
                    break;
                case "fr":
                    break;
                case "es":
                    break;
                case "pt":
                    break;
                case "it":
                    break;
                case "ja":
                    break;
                case "zh":
                    break;
                case "ko":
                    break;
                case "en":
                    break;
                default:
                    lang = "en";
                    break;
            }
        }
        Log.d(TAG, "lang = " + lang);
        return lang;
    }

    private void createJsonArrayAndOpenMenu(String pageId, String lang) {
        // A non-null result is cast to JSONArray and the menu opens at once; null means no local
        // copy, so the helper is asked to save it from the web, and the list keeps whatever it
        // showed before.
        Object object = guideHelper.getJsonFromFile(pageId);
        if (object == null) {
            //need download json from internet
            guideHelper.saveJsonFromWeb(lang, pageId, this, null);
        } else {
            jsonArray = (JSONArray) object;
            openMenuFragment(jsonArray);
        }
    }

    @Override
    public void openMenuFragment(JSONArray jsonArray) {
        // Also reachable through OnGuideManager, so it stores the array itself; a new adapter is
        // made on each call, which replaces the previous page's rows.
        this.jsonArray = jsonArray;
        guideMenus = guideHelper.getMainMenu(jsonArray);
        GuideAdapter adapter = new GuideAdapter(this);
        listView.setAdapter(adapter);
        adapter.setNewData(guideMenus);
        adapter.notifyDataSetChanged();
        // The listener passes the list position; openDetailFragment maps it through guideMenus.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetailFragment(position);
            }
        });
    }

    @Override
    public void changeToolbarAlpha(int alpha) {
        // Example: alpha 128 gives the same hue as titleColor at about half opacity, and alpha 255
        // gives it fully opaque.
        int new_color = Color.argb(alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
        // setBackground exists only from API 16 (Jelly Bean); older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(new ColorDrawable(new_color));
        } else {
            toolbar.setBackgroundDrawable(new ColorDrawable(new_color));
        }
    }

    private void setToolbarTitle(String title, String subtitle) {

        LinearLayout toolbarCustom = (LinearLayout) findViewById(R.id.guide_toolbar_container);
        // Without a subtitle the custom two-line container is hidden and the title goes on the
        // action bar; with one, the bar title is blanked so only the two custom lines show it.
        if (subtitle == null) {
            if (toolbarCustom != null) {
                toolbarCustom.setVisibility(View.GONE);
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
            }
            if (toolbarCustom != null) {
                toolbarCustom.setVisibility(View.VISIBLE);
            }
            TextView line1 = (TextView) findViewById(R.id.guide_toolbar_line1);
            TextView line2 = (TextView) findViewById(R.id.guide_toolbar_line2);
            if (line1 != null && line2 != null) {
                line1.setText(title);
                // Only the literal "<b>" and "</b>" tags are stripped; they contain no regex
                // special characters, and any other markup stays. The reassignment changes the
                // parameter, not the subtitle field.
                subtitle = subtitle.replaceAll("<b>", "");
                subtitle = subtitle.replaceAll("</b>", "");
                line2.setText(subtitle);
            }
        }
    }

    //////////////////////////////////////////////fragments//////////////////////////////////////////////

    public void openSimpleActivity(GuideSelectedArray array) {
        // The array travels as an intent extra, which putExtra accepts only for Serializable or
        // Parcelable values; the three open methods differ only in the target activity.
        Intent intent = new Intent(this, GuideSimpleActivity.class);
        intent.putExtra("guideSelectedArray", array);
        startActivity(intent);
    }

    public void openSimpleNoPicActivity(GuideSelectedArray array) {
        Intent intent = new Intent(this, GuideSimpleNoPicActivity.class);
        intent.putExtra("guideSelectedArray", array);
        startActivity(intent);
    }

    public void openFullActivity(GuideSelectedArray array) {
        Intent intent = new Intent(this, GuideFullActivity.class);
        intent.putExtra("guideSelectedArray", array);
        startActivity(intent);
    }

    //////////////////////////////////////////////menu//////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The language menu is built only when no subtitle was passed.
        if (subtitle == null) {

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.guide_lang_menu, menu);
            // The stored guide_page_id preference is parsed as a JSON object keyed by language
            // code; each code present unhides its item, so {"en":…,"de":…} shows English and
            // German, and unmatched items stay as the menu resource sets them.
            String page_id_json = myPreferencesManager.loadStringPreferences("guide_page_id");
            if (page_id_json != null && !page_id_json.isEmpty()) {
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(page_id_json).getAsJsonObject();
                // Each code here has one case below that names its menu item.
                String[] langs = {"en","de","es","fr","it","ja","ko","pt","ru","zh"};
                for (String row : langs) {
                    JsonElement jsonElement = object.get(row);
                    if (jsonElement != null) {
                        switch (row) {
                            case "en":
                                menu.findItem(R.id.guide_lang_menu_english).setVisible(true);
                                break;
                            case "de":
                                menu.findItem(R.id.guide_lang_menu_german).setVisible(true);
                                break;
                            case "es":
                                menu.findItem(R.id.guide_lang_menu_spanish).setVisible(true);
                                break;
                            case "fr":
                                menu.findItem(R.id.guide_lang_menu_french).setVisible(true);
                                break;
                            case "it":
                                menu.findItem(R.id.guide_lang_menu_italian).setVisible(true);
                                break;
                            case "ja":
                                menu.findItem(R.id.guide_lang_menu_japanese).setVisible(true);
                                break;
                            case "ko":
                                menu.findItem(R.id.guide_lang_menu_korean).setVisible(true);
                                break;
                            case "pt":
                                menu.findItem(R.id.guide_lang_menu_portuguese).setVisible(true);
                                break;
                            case "ru":
                                menu.findItem(R.id.guide_lang_menu_russian).setVisible(true);
                                break;
                            case "zh":
                                menu.findItem(R.id.guide_lang_menu_chinese).setVisible(true);
                                break;
                        }
                    }
                }
            }
        }
        // Returning true displays the menu even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // lang stays empty for any item not listed below, which skips the reload and still returns
        // true.
        String lang = "";
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.guide_lang_menu_russian) {
            lang = "ru";
        } else if (itemId == R.id.guide_lang_menu_german) {
            lang = "de";
        } else if (itemId == R.id.guide_lang_menu_french) {
            lang = "fr";
        } else if (itemId == R.id.guide_lang_menu_spanish) {
            lang = "es";
        } else if (itemId == R.id.guide_lang_menu_portuguese) {
            lang = "pt";
        } else if (itemId == R.id.guide_lang_menu_italian) {
            lang = "it";
        } else if (itemId == R.id.guide_lang_menu_japanese) {
            lang = "ja";
        } else if (itemId == R.id.guide_lang_menu_chinese) {
            lang = "zh";
        } else if (itemId == R.id.guide_lang_menu_korean) {
            lang = "ko";
        } else if (itemId == R.id.guide_lang_menu_english) {
            lang = "en";
        }
        if (!lang.isEmpty()) {
            // Saved first, so later getLang calls, such as on the next launch, return this choice
            // instead of the device language.
            myPreferencesManager.saveStringPreferences(GUIDE_LANG_PREF, lang);
            // The chosen language's page; an intent's page id is in the language it opened in.
            String pageId = guideHelper.getPageIdFromPref(lang, myPreferencesManager);
            // Reloads from file or web for the new language, replacing the list when the JSON is
            // found locally.
            createJsonArrayAndOpenMenu(pageId, lang);
        }
        return true;
    }

    @Override
    public void openDetailFragment(int position) {
        // The row's stored JSON index, not its list position, selects the entry that the helper
        // classifies.
        int jsonIndex = guideMenus.get(position).getPosition();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        GuideSelectedArray guideSelectedArray = guideHelper.getDetailType(jsonIndex, jsonArray);
        // SIMPLE entries split on pictures: null or empty pics open the no-picture screen, others
        // the simple screen; every other type opens the full screen.
        if (guideSelectedArray.getDetailType().equals(GuideHelper.DetailTypes.SIMPLE)) {
            if (guideSelectedArray.getPics() == null || guideSelectedArray.getPics().length == 0) {
                openSimpleNoPicActivity(guideSelectedArray);
            } else {
                openSimpleActivity(guideSelectedArray);
            }
        } else {
            openFullActivity(guideSelectedArray);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Remember tab windows on viewpager settled
     */
    @Override
    public void addTabFragment(GuidePageFragment fragment, int position) {
        // A position below the current size overwrites that slot; any other position appends at
        // the end, so with two stored fragments position 5 lands at index 2.
        if (tabFragments.size() > position) {
            tabFragments.set(position, fragment);
        } else {
            tabFragments.add(fragment);
        }
    }

    public void setArrowToBar() {
        ActionBar actionBar = getSupportActionBar();
        // The up-arrow icon is replaced only when the bar already has a non-null title.
        if (actionBar != null && actionBar.getTitle() != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    @Override
    public void setToolbarTranslationY(int scrollY) {
        // The value is applied directly as the toolbar's vertical offset in pixels.
        toolbar.setTranslationY(scrollY);
    }

    @Override
    public JSONArray getJsonArray() {
        // Null until a page's JSON has been read.
        return jsonArray;
    }

    @Override
    public void onBackPressed() {
        // Back closes the guide directly instead of popping the fragment back stack first.
        finish();
    }

    @Override
    public void setTag() {
        // Writes the superclass's TAG; the static TAG declared in this class is a separate field.
        super.TAG = "GuideActivity";
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The bar gets titleColor as given, and elevation 0 removes its shadow.
            actionBar.setBackgroundDrawable(new ColorDrawable((titleColor)));
            actionBar.setElevation(0);
        }
    }
}
