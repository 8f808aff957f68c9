/*
 * Lets a user read pages from offline ZIM compilations found in an app-specific directory,
 * rendering each page in a web view driven by messages over a JavaScript bridge. On creation it
 * registers the bridge listeners, starts a page sequence, then picks a compilation: the saved or
 * current language first, then English, then the first file found. It loads that compilation's
 * main page and offers a language chooser. Each load pushes onto a page back stack that records
 * scroll positions, and the back key and the home button both walk that stack before leaving. Ad
 * space is reserved by sending a top padding once each page finishes loading.
 */
package com.zenrafen.zim;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.zenrafen.zim.bridge.CommunicationBridge;
import com.zenrafen.zim.dataclient.WikiSite;
import com.zenrafen.zim.fragments.ChooseLangFragment;
import com.zenrafen.zim.history.HistoryEntry;
import com.zenrafen.zim.interfaces.ChooseLang;
import com.zenrafen.zim.offline.OfflineContentProvider;
import com.zenrafen.zim.page.LinkHandler;
import com.zenrafen.zim.page.Page;
import com.zenrafen.zim.page.PageBackStackItem;
import com.zenrafen.zim.page.PageProperties;
import com.zenrafen.zim.page.PageTitle;
import com.zenrafen.zim.page.PageViewModel;
import com.zenrafen.zim.page.ReferenceHandler;
import com.zenrafen.zim.util.DimenUtil;
import com.zenrafen.zim.util.L10nUtil;
import com.zenrafen.zim.util.ReleaseUtil;
import com.zenrafen.zim.util.ResourceUtil;
import com.zenrafen.zim.util.StringUtil;
import com.zenrafen.zim.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply reloadActivity and getRequest. The bridge, web view, ad view, progress bar,
 * preferences manager, appId, currentLang, titleColor and isAdsShow all come from JumperActivity.
 */
public abstract class ZimHelperActivity extends JumperActivity implements ChooseLang {

    private static String TAG = "ZimActivity";

    /**
     * The three preference prefixes are always joined with appId, so each app id keeps its own
     * language, menu and chooser-shown values.
     */
    public static String ZIM_LANG_PREF = "zim_lang_pref_";
    public static String ZIM_MENU_PREF = "zim_menu_pref_";
    public static String ZIM_SHOW_LANG_PREF = "zim_show_lang_pref_";

    private Toolbar toolbar;
    private FragmentManager fm;
    private Compilation compilation;
    /**
     * Pages the user has opened, newest last; each item keeps the scroll position the page had
     * when another page was opened over it.
     */
    @NonNull private List<PageBackStackItem> backStack = new ArrayList<>();
    /**
     * A copy of OfflineManager's compilation list, refreshed in update; searchLangInCompilation
     * relies on it having the same order.
     */
    @NonNull private List<Compilation> displayedItems = new ArrayList<>();
    /**
     * A page is only acted on when the sequence number in its payload matches this counter.
     */
    @NonNull private final SequenceNumber sequenceNumber = new SequenceNumber();
    /**
     * A scroll position staged by loadPage and applied once the next in-sync page load completes;
     * zero means nothing to restore.
     */
    private int lastScrollY = 0;
    protected static final String EXTRA_COMPILATION = "compilation";
    /**
     * Replaced on every loadPage, so the link handler and the bridge listeners always read the
     * page currently being shown.
     */
    private PageViewModel model;
    private LinkHandler linkHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setSupportActionBar must run before setBarParams, which reads getSupportActionBar.
        // searchOfflineCompilations runs last because it may finish the activity or load a page,
        // and that needs the toolbar and every bridge listener in place.
        super.onCreate(savedInstanceState);

        pb = findViewById(R.id.zim_pb);
        toolbar = findViewById(R.id.zim_toolbar);
        setSupportActionBar(toolbar);
        fm = getSupportFragmentManager();

        setBarParams();
        setupMessageHandlers();
        sendDecorOffsetMessage();
        setUpBridgeListeners();
        pageLoadPrepareWebView();
        searchOfflineCompilations();

    }


    /**
     * Saves the chosen language under this app's key and rebuilds the screen so that update picks
     * the matching compilation.
     */
    @Override
    public void setCurrentLang(String lang) {
        Log.d(TAG, "currentLang: " + lang);
        myPreferencesManager.saveStringPreferences(ZIM_LANG_PREF + appId, lang);
        reloadActivity();
    }

    protected abstract void reloadActivity();

    /**
     * A plain counter of page generations. inSync is true only for the exact current value: if the
     * counter is 1, a payload carrying 1 passes and one carrying 0 is ignored.
     */
    private static class SequenceNumber {
        private int sequence;

        void increase() {
            sequence++;
        }

        int get() {
            return sequence;
        }

        boolean inSync(int seq) {
            return sequence == seq;
        }
    }

    /**
     * Gives the action bar an up arrow, no title, no shadow and the titleColor background. On
     * Lollipop and later the status bar gets the same colour, which only takes effect once the
     * translucent flag is cleared and the window draws the system bar backgrounds.
     */
    private void setBarParams(){
        ActionBar ab =  getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setBackgroundDrawable(new ColorDrawable(titleColor));
            ab.setTitle("");
            ab.setElevation(0.f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
                window.setStatusBarColor(titleColor);
            }
        }
    }

    /**
     * Bumps the sequence and tells the page script to start a new page with it. Later payloads,
     * including displayFromZim through setLeadSectionMetadata, carry the same number back, so the
     * listeners can check them.
     */
    private void pageLoadPrepareWebView() {
        try {
            sequenceNumber.increase();
            JSONObject data = new JSONObject();
            data.put("sequence", sequenceNumber.get());
            bridge.sendMessage("beginNewPage", data);
        } catch (JSONException e) {
            L.logRemoteErrorIfProd(e);
        }
    }

    /**
     * Passes the content top offset to the page script so content starts below the bar. A
     * JSONException here is rethrown unchecked.
     */
    private void sendDecorOffsetMessage() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("offset", DimenUtil.getContentTopOffset(this));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        bridge.sendMessage("setDecorOffset", payload);
    }

    private void setUpBridgeListeners() {
        bridge.addListener("onBeginNewPage", new SynchronousBridgeListener() {
            @Override public void onMessage(JSONObject messagePayload) {

                Log.d(TAG, "onMessage onBeginNewPage");
                try {
                    // A stale or mismatched sequence ends handling here.
                    if (!sequenceNumber.inSync(messagePayload.getInt("sequence"))) {
                        return;
                    }
                } catch (JSONException e) {
                    L.logRemoteErrorIfProd(e);
                }
            }
        });

        // Runs only for payloads whose sequence matches. A missing or non-integer sequence throws
        // JSONException, which skips the layout steps but still reaches onPageLoadComplete.
        bridge.addListener("pageLoadComplete", new SynchronousBridgeListener() {
            @Override public void onMessage(JSONObject messagePayload) {
                Log.d(TAG, "onMessage pageLoadComplete");
                try {
                    if (!sequenceNumber.inSync(messagePayload.getInt("sequence"))) {
                        return;
                    }

                    // The padding is 372 when ads are shown and 122 otherwise, and an ad is
                    // requested in both cases. A failed ad load drops the padding back to 122.
                    if(isAdsShow) {

                        setTopPadding(372);
                        loadAd();
                    }else {
                        setTopPadding(122);
                        loadAd();
                    }

                    if (messagePayload.has("sections")) {
                        prepareSections(messagePayload);
                    }

                    // Restores the scroll position staged for a back-stack page; it does nothing
                    // for new pages, which are staged with zero.
                    scrollToLastScroll();

                } catch (JSONException e) {
                    L.e(e);
                }

                onPageLoadComplete();

            }
        });

        bridge.addListener("pageInfo", (String messageType, JSONObject messagePayload) -> {
            Log.d(TAG, "onMessage pageInfo");

        });
    }

    /**
     * Waits one second so the page can lay out before scrolling; the 500 ms ticks do nothing.
     * Resetting lastScrollY afterwards keeps a later load from jumping to the same spot.
     */
    private void scrollToLastScroll() {
        if(lastScrollY != 0){
            new CountDownTimer(1000, 500) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    scrollTo((lastScrollY));
                    lastScrollY = 0;
                }
            }.start();
        }
    }

    /**
     * A new listener is set before each request, so a failure always shrinks the reserved space to
     * 122, whatever padding was set before.
     */
    private void loadAd(){
        adView.setAdListener(new AdListener(){
           public void onAdFailedToLoad(int errorCode) {
               setTopPadding(122);
           }
        });
        adView.loadAd(getRequest());
    }

    protected abstract AdRequest getRequest();

    /**
     * Sent as paddingTop to the page script; the value is passed through unchanged.
     */
    private void setTopPadding(int pixels){
        JSONObject payload = new JSONObject();
        try {
            payload.put("paddingTop", pixels);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        bridge.sendMessage("setPaddingTop", payload);
    }

    /**
     * Adapts the bridge's two-argument callback to a payload-only one. Its inSync helper treats a
     * payload without a sequence as stale, because the default it reads is one below the current
     * counter.
     */
    private abstract class SynchronousBridgeListener implements CommunicationBridge.JSEventListener {
        private static final String BRIDGE_PAYLOAD_SEQUENCE = "sequence";

        @Override public void onMessage(String messageType, JSONObject messagePayload) {
            Log.d(TAG, "onMessage");
            onMessage(messagePayload);
        }

        private boolean inSync(JSONObject messagePayload) {
            return sequenceNumber.inSync(
                    messagePayload.optInt(BRIDGE_PAYLOAD_SEQUENCE, sequenceNumber.get() - 1)
            );
        }

        protected abstract void onMessage(JSONObject messagePayload);
    }

    /**
     * Wires the bridge messages that come from taps in the page. Anchors within the page go back
     * to the script as handleReference, and internal article links go through handleInternalLink.
     */
    private void setupMessageHandlers() {
        Log.d(TAG, "setupMessageHandlers");
        linkHandler = new LinkHandler(this) {
            @Override public void onPageLinkClicked(@NonNull String anchor) {
                Log.d(TAG, "onPageLinkClicked");

                JSONObject payload = new JSONObject();
                try {
                    payload.put("anchor", anchor);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                bridge.sendMessage("handleReference", payload);
            }

            @Override public void onInternalLinkClicked(@NonNull PageTitle title) {
                Log.d(TAG, "onInternalLinkClicked");
                handleInternalLink(title);
            }

            // Reads from the current model, so it needs loadPage to have run at least once.
            @Override public WikiSite getWikiSite() {
                return model.getTitle().getWikiSite();
            }
        };
        bridge.addListener("linkClicked", linkHandler);

        bridge.addListener("referenceClicked", new ReferenceHandler() {
            @Override protected void onReferenceClicked(@NonNull String selectedText, @Nullable String href) {
            }
        });

        // Shows the tapped pronunciation markup as HTML in a dialog, centred at 30sp.
        bridge.addListener("ipaSpan", (String messageType, JSONObject messagePayload) -> {

            try {
                String contents = messagePayload.getString("contents");
                TextView ipaView = new TextView(this);
                ipaView.setGravity(Gravity.CENTER);
                ipaView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                ipaView.setText(StringUtil.fromHtml(contents));
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setView(ipaView);
                alertDialog.show();
            } catch (JSONException e) {
                L.logRemoteErrorIfProd(e);
            }
        });

        // An href under the offline content provider's base URL opens in ImageActivity on a black
        // background. Any other href that does not start with /wiki/ goes to the link handler
        // together with the payload's optional title.
        bridge.addListener("imageClicked", (String messageType, JSONObject messagePayload) -> {
            Log.d(TAG, "imageClicked");
            try {
                String href = UriUtil.decodeURL(messagePayload.getString("href"));

                if (href.startsWith("/wiki/")) {
                    UriUtil.removeInternalLinkPrefix(href);
                    model.getTitle().getWikiSite();
                } else if (href.startsWith(OfflineContentProvider.getBaseUrl())){
                    startActivity(ImageActivity.newIntent(this, href, "", Color.BLACK));

                } else {
                    linkHandler.onUrlClick(href, messagePayload.optString("title"));
                }
            } catch (JSONException e) {
                L.logRemoteErrorIfProd(e);
            }
        });

        bridge.addListener("mediaClicked", (String messageType, JSONObject messagePayload) -> {
            try {
                String href = UriUtil.decodeURL(messagePayload.getString("href"));
                StringUtil.removeUnderscores(UriUtil.removeInternalLinkPrefix(href));
                model.getTitle().getWikiSite();
            } catch (JSONException e) {
                L.logRemoteErrorIfProd(e);
            }
        });

    }

    /**
     * Special pages and talk pages open their mobile URI in an external browser. Every other title
     * is loaded here, pushed onto the back stack with no staged scroll.
     */
    private void handleInternalLink(@NonNull PageTitle title) {
        Log.d(TAG, "handleInternalLink");
            if (title.isSpecial() || title.isTalkPage()) {
                UriUtil.visitInExternalBrowser(this, Uri.parse(title.getMobileUri()));
                return;
            }
            loadPage(title, new HistoryEntry(title, 2), true, 0);
    }

    /**
     * Answers false only the first time for this app id and records the flag at the same time, so
     * every later call returns true.
     */
    @Override
    public boolean checkIsLangsShowed(){

        if(myPreferencesManager.loadBooleanPreferences(ZIM_SHOW_LANG_PREF + appId)){
            return true;
        }else {
            myPreferencesManager.saveBooleanPreferences(ZIM_SHOW_LANG_PREF + appId, true);
        }
        return false;
    }

    /**
     * The fragment gets the path of every compilation. Because onBackPressed asks the page back
     * stack first, the back key only reaches this fragment transaction once popBackStack returns
     * false. commitAllowingStateLoss lets the commit go through even after the activity state has
     * been saved.
     */
    private void showChooseLang(ArrayList<String> paths) {
        ChooseLangFragment fragment = ChooseLangFragment.newInstance(titleColor, paths);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.zim_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * With no compilations in the app's ZIM directory, the user gets a message and the activity
     * closes.
     */
    private void searchOfflineCompilations() {
        File directory = new ZimFileHelper(this, appId).getZimDirectory();
        if (OfflineManager.instance().getCompilations(directory)) {
            update();
        } else {
            Toast.makeText(this, "No zim file in the directory", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void update() {
        Log.d(TAG, "update");
        displayedItems.clear();
        displayedItems.addAll(OfflineManager.instance().compilations());


        Log.d(TAG, "userLang: " + currentLang);

        // Tries currentLang, then en, then the first compilation. The chosen language is recorded
        // in OfflineManager except in the last case. For example, with currentLang de and the
        // files x_en.zim and x_fr.zim, de fails, en matches and the user language becomes en.
        if(!searchLangInCompilation(currentLang)){
            Log.d(TAG, "Lang not found");
            if(!searchLangInCompilation("en")) {
                Log.d(TAG, "English not found");
                compilation = displayedItems.get(0);
            }else {
                OfflineManager.instance().setUserLang("en");
                Log.d(TAG, "English is found: " + compilation.path() + ", size: " + compilation.size());
            }
        }else {
            OfflineManager.instance().setUserLang(currentLang);
            Log.d(TAG, "Compilation is found: " + compilation.path() + ", size: " + compilation.size());
        }
        if (compilation == null) {
            Toast.makeText(this, "No content found", Toast.LENGTH_LONG).show();
            return;
        }


        // If the main page title cannot be read, the IOException is shown as a toast and the
        // language chooser is still shown.
        PageTitle mainPageTitle = null;
        try {
            mainPageTitle = new PageTitle(OfflineManager.instance().getMainPageTitle(compilation),
                    WikipediaApp.getInstance().getWikiSite());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        showChooseLangFragment();
        // Without the main page's title only the language sheet is offered.
        if (mainPageTitle != null) {
            loadPage(mainPageTitle, new HistoryEntry(mainPageTitle, 8), true, 0);
        }
    }

    // Picks the compilation whose file name ends with the given language code
    private boolean searchLangInCompilation(String lang){
        // index counts through OfflineManager's list but reads from displayedItems, which gives
        // the same item only because update has just copied that list in order.
        int index = 0;
        for (Compilation item : OfflineManager.instance().compilations()) {
            if(item.path().endsWith(lang + ".zim")){
                compilation = displayedItems.get(index);
                return true;
            }
            index++;
        }
        return false;
    }

    private void showChooseLangFragment() {
        ArrayList<String> list = new ArrayList<>();

        for (Compilation item : displayedItems) {
            list.add(item.path());
        }

        showChooseLang(list);
    }


    /**
     * Hides the web view and shows the progress bar until the page finishes. A fresh model is
     * built before pushBackStack, because the new back-stack item is taken from that model.
     */
    private void loadPage(@NonNull PageTitle title, @NonNull HistoryEntry entry, boolean pushBackStack, int stagedScrollY) {
        webView.setVisibility(View.INVISIBLE);
        pb.setVisibility(View.VISIBLE);

        toolbar.setTitle(title.getDisplayText());

        model = new PageViewModel();
        model.setTitle(title);
        model.setTitleOriginal(title);
        model.setCurEntry(entry);
        model.setReadingListPage(null);
        model.setForceNetwork(true);

        if (pushBackStack) {
            pushBackStack();
        }

        // Staged here and applied by scrollToLastScroll after pageLoadComplete.
        lastScrollY = stagedScrollY;

        loadContentsFromCompilation();
    }

    /**
     * The scroll position is read before loadContentsFromCompilation sends new content, so it
     * belongs to the page being left. That value is stored in the previous top item, and the new
     * page goes on top.
     */
    private void pushBackStack() {
        Log.d("BackStack", "push: "+ backStack.size());
        PageBackStackItem item = new PageBackStackItem(model.getTitleOriginal(), model.getCurEntry());
        Log.d("BackStack", "push title: "+ model.getTitleOriginal());
        if(backStack.size() - 1 >= 0) {
            backStack.get(backStack.size() - 1).setScrollY(getCurrentScroll());
        }
        backStack.add(item);
    }


    /**
     * Removes the current page and reloads the one below it. For example, with [A, B] it loads A
     * at A's saved scroll and returns true; with [A] it empties the stack and returns false.
     */
    public boolean popBackStack() {
        Log.d("BackStack", "pop: "+ backStack.size());

        if (!backStack.isEmpty()) {
            backStack.remove(backStack.size() - 1);
        }
        if (!backStack.isEmpty()) {
            loadFromBackStack();
            return true;
        }

        return false;
    }

    /**
     * Leaves through the default back behaviour only when no earlier page remains.
     */
    @Override
    public void onBackPressed() {
        if (!popBackStack()) {
            super.onBackPressed();
        }
    }

    public void loadFromBackStack() {
        if (backStack.isEmpty()) {
            return;
        }

        PageBackStackItem item = backStack.get(backStack.size() - 1);
        Log.d("BackStack", "pop scrollY: "+item.getScrollY());
        Log.d("BackStack", "pop title: "+ item.getTitle());
        // Loaded without pushing, because the item is already on top of the stack.
        loadPage(item.getTitle(), item.getHistoryEntry(), false, item.getScrollY());
        L.d("Loaded page " + item.getTitle().getDisplayText() + " from backstack");
    }

    /**
     * Hook that subclasses can override. It runs after each in-sync pageLoadComplete, and also
     * when reading its sequence threw JSONException.
     */
    public void onPageLoadComplete() {
    }

    /**
     * The title is normalised by OfflineManager, falling back to the model's title when that gives
     * an empty string, and the main-page flag is looked up by that title. The HTML itself is
     * fetched with the model's original display text. The payload carries the current sequence
     * number, the HTML, the provider base URL, the licence notice and any fragment.
     */
    private void loadContentsFromCompilation() {
        Log.d(TAG, "loadContentsFromCompilation");
        try {
            sendMarginPayload();

            String titleText = OfflineManager.instance().getNormalizedTitle(model.getTitle().getDisplayText());

            PageTitle newtitle;
            if(TextUtils.isEmpty(titleText)) {
                newtitle = model.getTitle();
            }else {
                newtitle = new PageTitle(titleText, model.getTitle().getWikiSite());
            }
            Page page = new Page(newtitle, new ArrayList<>(),
                    new PageProperties(newtitle, OfflineManager.instance().isMainPage(newtitle.getDisplayText())));

            model.setPage(page);

            OfflineManager.HtmlResult result = OfflineManager.instance().getHtmlForTitle(model.getTitle().getDisplayText());
            Log.d(TAG, "result.html(): "+result.html());
            page.setCompilation(result.compilation());

            JSONObject data = setLeadSectionMetadata(new JSONObject(), page)
                    .put("zimhtml", result.html())
                    .put("fromRestBase", false)
                    .put("offlineContentProvider", OfflineContentProvider.getBaseUrl());
            data.put("mainPageHint", String.format(getString(R.string.content_license_html), getString(R.string.cc_by_sa_3_url)));

            data.put("fragment", model.getTitle().getFragment());

            bridge.sendMessage("displayFromZim", data);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    private void sendMarginPayload() {
        bridge.sendMessage("setMargins", marginPayload());
    }

    /**
     * Both margins are read from dimension resources and converted to rounded dp; the same side
     * margin is used for left and right.
     */
    private JSONObject marginPayload() {
        int sideMargin = DimenUtil.roundedPxToDp(DimenUtil.getDimension(R.dimen.content_margin));
        int verticalMargin = DimenUtil.roundedPxToDp(DimenUtil.getDimension(R.dimen.activity_vertical_margin));
        try {
            return new JSONObject()
                    .put("marginTop", verticalMargin)
                    .put("marginLeft", sideMargin)
                    .put("marginRight", sideMargin);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the shared page metadata to the given object and returns it for further chaining. The
     * sequence value is what lets pageLoadComplete be matched to this page.
     */
    private JSONObject setLeadSectionMetadata(@NonNull JSONObject jsonObject, @NonNull Page page) throws JSONException {
        SparseArray<String> array = localizedStrings(page);
        return jsonObject
                .put("sequence", sequenceNumber.get())
                .put("title", page.getDisplayTitle())
                .put("string_table_infobox", array.get(R.string.table_infobox))
                .put("string_table_other", array.get(R.string.table_other))
                .put("string_table_close", array.get(R.string.table_close))
                .put("string_expand_refs", array.get(R.string.expand_refs))
                .put("isBeta", ReleaseUtil.isPreProdRelease())
                .put("siteLanguage", model.getTitle().getWikiSite().languageCode())
                .put("siteBaseUrl", model.getTitle().getWikiSite().url())
                .put("isMainPage", page.isMainPage())
                .put("isFilePage", page.isFilePage())
                .put("fromRestBase", page.isFromRestBase())
                .put("apiLevel", Build.VERSION.SDK_INT)
                .put("showImages", Prefs.isImageDownloadEnabled());
    }

    /**
     * Looks up the strings listed in page_localized_string_ids in the page's article language,
     * keyed by resource id.
     */
    private SparseArray<String> localizedStrings(Page page) {
        return L10nUtil.getStringsForArticleLanguage(
                page.getTitle(),
                ResourceUtil.getIdArray(
                        this,
                        R.array.page_localized_string_ids
                )
        );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button behaves like back, except that with no earlier page it finishes
                // the activity and returns false.
                if(popBackStack()){
                    return super.onOptionsItemSelected(item);
                }else {
                    finish();
                    return false;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
