/*
 * Adds a horizontal strip of section buttons to the base WebView screen and keeps it in step with
 * the page's scroll position. prepareSections turns a JSON list of sections into Section objects.
 * setupHorMenu stores them with an extra About entry, builds one SectionView per entry, sends the
 * page a scrollToSection message for each section and saves the menu as JSON in preferences.
 * scrollToSection messages coming back from the page set start and end offsets, which
 * onScrollChanged uses to highlight buttons and menuItemClick uses to jump. mySections and
 * sectionViewList run in parallel: the view at position i belongs to the section at position i.
 */
package com.zenrafen.zim;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenrafen.zim.page.Section;
import com.zenrafen.zim.util.DimenUtil;
import com.zenrafen.zim.util.StringUtil;
import com.zenrafen.zim.views.ObservableWebView;
import com.zenrafen.zim.views.SectionView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JumperActivity extends InitActivity implements ObservableWebView.OnScrollChangeListener {
    private static final String TAG = "JumperActivity";
    private static final int MAX_LEVELS = 3;
    protected ProgressBar pb;
    private HorizontalScrollView hsv;

    private LinearLayout hsvContainer;
    /**
     * Serves both as the About section's id and as the view id of its button, which is how
     * menuItemClick recognises About.
     */
    private static final int ABOUT_SECTION_ID = -1;
    /**
     * An h2 or h3 heading of an article and its inner html, as the page finds its sections.
     */
    private static final Pattern HEADING = Pattern.compile("<h[23][^>]*>(.*?)</h[23]>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private List<SectionView> sectionViewList = new ArrayList<>();
    /**
     * Holds the sections shown in the strip; once setupHorMenu has run, its last entry is always
     * About.
     */
    private ArrayList<Section> mySections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first because it creates webView and bridge, which the
        // listeners below attach to.
        super.onCreate(savedInstanceState);
        hsv = (HorizontalScrollView) findViewById(R.id.zim_hor_scroll);
        hsvContainer = findViewById(R.id.zim_section_container);

        webView.addOnScrollChangeListener(this);

        //создание события прослушивание событие скроллинга от js
        addScrollListener();

        //прослушивание события скроллинга боттом от js
        addBottomListener();
    }

    /**
     * Each entry needs id, toclevel, line and anchor, and a missing key throws JSONException to
     * the caller. toclevel is shifted to start at zero, so toclevel 2 becomes level 1. The local
     * list shadows the field, which setupHorMenu then fills.
     */
    protected void prepareSections(JSONObject payload) throws JSONException {
        List<Section> mySections = new ArrayList<>();
        Log.d(TAG, "payload: " + payload);

        JSONArray sections = payload.getJSONArray("sections");
        Log.d(TAG, "sections: " + sections);

        for (int i = 0; i < sections.length(); i++) {
            JSONObject sectionObj = sections.getJSONObject(i);

            int id = sectionObj.getInt("id");
            int level = sectionObj.getInt("toclevel");
            int realLevel = level - 1;
            String heading = sectionObj.getString("line");
            String anchor = sectionObj.getString("anchor");
            mySections.add(new Section(id, realLevel, heading, anchor, ""));
        }
        setupHorMenu(mySections);
    }

    private void addBottomListener() {
        bridge.addListener("myBottom", (messageType, messagePayload) -> {
            Log.d(TAG, "messagePayload: " + messagePayload);

            try {
                // final is a dp value from the page, converted to pixels before scrolling.
                int finalY = messagePayload.getInt("final");
                webView.scrollTo(0, DimenUtil.roundedDpToPx(finalY));
            } catch (JSONException e) {
                Log.e(TAG, "Invalid bottom scroll");
            }
        });
    }

    private void addScrollListener() {
        bridge.addListener("scrollToSection", (messageType, messagePayload) -> {
            Log.d("MyToc", "messagePayload: " + messagePayload);

            int scrollY;
            int sectionId;
            try {
                // sectionId from the page is 1-based: sectionId 3 stores its start on index 2 and
                // the same value as the end of index 1, so each section ends where the next
                // begins.
                scrollY = messagePayload.getInt("scrollY") - 50;
                sectionId = messagePayload.getInt("sectionId") - 1;
                Log.d("MyToc2", "javascript scrollY: " + scrollY);
                Log.d("MyToc2", "sectionId: " + sectionId);

                if (sectionId >= 0) mySections.get(sectionId).setStartY(scrollY);

                if (sectionId >= 1) mySections.get(sectionId - 1).setEndY(scrollY);
            } catch (JSONException e) {
                Log.e(TAG, "Invalid scrollY");
            }
        });
    }

    private void setupHorMenu(List<Section> mySections) {
        // An empty list hides the strip, but an About button is still added below.
        if (mySections.size() == 0) {
            hsv.setVisibility(View.GONE);
        } else {
            hsv.setVisibility(View.VISIBLE);
        }

        this.mySections.clear();
        this.mySections.addAll(mySections);
        this.mySections.add(new Section(ABOUT_SECTION_ID, 0, "About", "", ""));

        hsvContainer.removeAllViews();
        sectionViewList.clear();
        JsonArray menuJsonArray = new JsonArray();

        for (int i = 0; i < this.mySections.size(); i++) {
            Section section = this.mySections.get(i);
            Log.d("Andrew", "Section id: " + section.getId());
            Log.d(TAG, "Section json: " + section.toJSON());

            Spanned title = StringUtil.fromHtml(section.getHeading());
            JsonObject menuItemObj = getMenuItem(section);
            String normalizeType = menuItemObj.get("type").getAsString();

            Log.d("Andrew", "Section title: " + title.toString());
            Log.d(TAG, "type: " + normalizeType);

            int imgRes = TypeHelper.getIconByType(normalizeType);
            final SectionView sectionView = new SectionView(this, imgRes, title, titleColor);

            // View ids are list positions except for the last entry, About, which gets -1. The tag
            // holds the section's own id, matched later against zim_id. With two sections the view
            // ids are 0, 1 and -1.
            if (i == this.mySections.size() - 1) {
                sectionView.setId(ABOUT_SECTION_ID);
            } else {
                sectionView.setId(i);
            }
            sectionView.setTag(section.getId());
            sectionViewList.add(sectionView);
            sectionView.setOnClickListener(v -> {
                menuItemClick(v.getId());
            });

            // Each real section sends a scrollToSection message to the page; for About,
            // scrollToSection returns early.
            scrollToSection(section);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(DimenUtil.roundedDpToPx(100),
                            ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            hsvContainer.addView(sectionView, lp);
            menuJsonArray.add(menuItemObj);
        }
        Log.d(TAG, "currentLang: " + currentLang);
        Log.d(TAG, "saved menu: " + menuJsonArray.toString());
        scrollToTop(true);
        // The menu is stored per app id and language under the prefix plus appId plus, say, en, so
        // each language keeps a separate menu.
        myPreferencesManager.saveStringPreferences(ZimHelperActivity.ZIM_MENU_PREF + appId + currentLang, menuJsonArray.toString());
    }

    /**
     * The saved menu's entry of a section: its id, its heading as text and the heading's type.
     */
    private static JsonObject getMenuItem(Section section) {
        String title = StringUtil.fromHtml(section.getHeading()).toString();
        JsonObject menuItemObj = new JsonObject();
        menuItemObj.add("id", new JsonPrimitive(section.getId()));
        menuItemObj.add("title", new JsonPrimitive(title));
        menuItemObj.add("type", new JsonPrimitive(TypeHelper.getNormalizeType(title)));
        return menuItemObj;
    }

    /**
     * The menu setupHorMenu saves for an article, read from its html without showing it: the
     * sections the page lists (its h2 and h3 headings, numbered from 1 in page order), then
     * About. The host builds the main menu's guide block from it before the reader has run.
     */
    public static JsonArray getMenuJson(String html) {
        JsonArray menuJsonArray = new JsonArray();
        Matcher heading = HEADING.matcher(html);
        for (int id = 1; heading.find(); id++) {
            menuJsonArray.add(getMenuItem(new Section(id, 1, heading.group(1), "", "")));
        }
        menuJsonArray.add(getMenuItem(new Section(ABOUT_SECTION_ID, 0, "About", "", "")));
        return menuJsonArray;
    }

    private void menuItemClick(int id) {
        // id is a view id, which means an index into mySections, or -1 for About, which asks the
        // page to scroll to its bottom instead.
        if (id == ABOUT_SECTION_ID) {
            scrollToBottom();
        } else {
            Section section = mySections.get(id);
            Log.d("MyToc2", "y dp: " + section.getStartY());
            float y = section.getStartY();
            int yPx = DimenUtil.roundedDpToPx(y);

            Log.d("MyToc2", "y px: " + yPx);
            webView.scrollTo(0, yPx);
        }
    }

    private void scrollToTop(boolean showWeb) {
        scrollTo(0);
        // With false the scroll is only reset, without revealing the WebView or scheduling the
        // jump.
        if (showWeb) pagePrepareFinished();
    }

    protected void showWebview() {
        // pb is only read here, so it must be assigned before the menu is built.
        pb.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void pagePrepareFinished() {
        showWebview();

        // Only onFinish does work. One second after the menu is built, it clicks the button whose
        // tag equals the zim_id extra, using whatever start offsets have been recorded by then;
        // with no extra, zimId is 0.
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                Intent intent = getIntent();
                int zimId = intent.getIntExtra("zim_id", 0);

                Log.d("MyToc1", "sendSection: " + zimId);
                for (View view : sectionViewList) {
                    int tag = (int) view.getTag();
                    if (tag == zimId) {
                        menuItemClick(view.getId());
                    }
                }
            }
        }.start();
    }

    private void scrollToBottom() {
        Log.d("MyToc3", "scrollToBottom");
        JSONObject payload = new JSONObject();
        try {
            payload.put("offset", 0);
        } catch (JSONException ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }

        bridge.sendMessage("scrollToBottom", payload);
    }

    private void scrollToSection(Section section) {
        String anchor = "";
        if (section.getId() == ABOUT_SECTION_ID) return;

        // Sections for which isLead() is true are addressed by a heading_<id> anchor, and all
        // others by the anchor from the payload.
        if (section.isLead()) {
            anchor = "heading_" + section.getId();
        } else {
            anchor = section.getAnchor();
        }
        sendScrollToSection(anchor, section.getId());
    }

    protected int getCurrentScroll() {
        return webView.getScrollY();
    }

    protected void scrollTo(int y) {
        webView.scrollTo(0, y);
    }

    /**
     * Section ids are taken as 1-based list order, so id 1 maps to view 0. A section is
     * highlighted when scrollY lies between its start (inclusive) and end (exclusive) converted to
     * pixels, and the strip scrolls its button to the left edge. i counts only non-negative ids,
     * which matches child order because About is last.
     */
    @Override
    public void onScrollChanged(int oldScrollY, int scrollY, boolean isUser) {
        Log.d(TAG, "scrollY: " + scrollY);
        int i = 0;

        for (Section section : mySections) {
            int sectionId = section.getId();
            if (sectionId < 0) continue;
            SectionView sectionView = sectionViewList.get(sectionId - 1);

            boolean isOnScreen = DimenUtil.roundedDpToPx(section.getStartY()) <= scrollY
                    && DimenUtil.roundedDpToPx(section.getEndY()) > scrollY;
            if (isOnScreen) {
                sectionView.check();
                View child = hsvContainer.getChildAt(i);
                hsv.smoothScrollTo(child.getLeft(), 0);
            } else {
                sectionView.unCheck();
            }
            i++;
        }
    }

    private void sendScrollToSection(String anchor, int sectionId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("anchor", anchor);
            payload.put("sectionId", sectionId);
        } catch (JSONException ex) {
            // Unlike the other senders, this one rethrows a JSON failure unchecked instead of
            // logging it.
            throw new RuntimeException(ex);
        }

        Log.d("MyToc1", "payload: " + payload);
        bridge.sendMessage("scrollToSection", payload);
    }
}
