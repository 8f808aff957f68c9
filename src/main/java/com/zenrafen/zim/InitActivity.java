/*
 * Base activity that sets up the WebView, an optional ad view and the CommunicationBridge from
 * intent extras, then settles the language used to key saved preferences. Subclasses build on the
 * fields set here, so this onCreate must run before they touch webView, bridge or currentLang.
 */
package com.zenrafen.zim;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenrafen.zim.bridge.CommunicationBridge;
import com.zenrafen.zim.views.ObservableWebView;

import java.util.Locale;

public class InitActivity extends AppCompatActivity {
    private static final String TAG = "InitActivity";
    protected MyPreferencesManager myPreferencesManager;
    protected ObservableWebView webView;
    protected CommunicationBridge bridge;
    protected AdView adView;
    protected boolean isAdsShow;
    protected String unitId;
    protected int titleColor;
    protected String currentLang = "en";
    protected String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zim_main);
        // Missing extras fall back to 0 for the colour and false for isShowAd, while appId and
        // unitId stay null.
        titleColor = getIntent().getIntExtra("titleColor", 0);

        myPreferencesManager = new MyPreferencesManager(this);
        appId = getIntent().getStringExtra("appId");
        webView = findViewById(R.id.zim_webview);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        unitId = getIntent().getStringExtra("unitId");
        isAdsShow = getIntent().getBooleanExtra("isShowAd", false);
        // The ad view is always built, even when ads are off; the isAdsShow flag goes to the
        // bridge along with it.
        adView = getAdView(unitId);

        String url = "file:///android_asset/index.html";
        // The bridge is bound to the bundled asset page, and all later listeners and messages go
        // through this one instance.
        bridge = new CommunicationBridge(this.webView, url, adView, isAdsShow);

        initLang();
    }

    private void initLang() {
        // The key joins the language prefix with appId, so each app id keeps its own choice; an
        // empty stored value falls back to the device language code, for example en.
        currentLang = myPreferencesManager.loadStringPreferences(ZimHelperActivity.ZIM_LANG_PREF + appId);

        Log.d(TAG, "zimLang: " + currentLang);
        if (currentLang.isEmpty()) {
            currentLang = Locale.getDefault().getLanguage();
        }
    }

    private AdView getAdView(String unitId) {
        Log.d(TAG, "addAd");

        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                Log.d(TAG, "onAdLoaded");
                // The ad becomes visible only once it has loaded; a failed load only logs.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d(TAG, "onAdFailedToLoad");
            }
        });
        return adView;
    }
}
