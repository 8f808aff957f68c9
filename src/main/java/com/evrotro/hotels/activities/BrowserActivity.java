/*
 * Shows a single web page inside the app: onCreate reads the URL and a bar color from the
 * launching intent, loads the page in a WebView, and styles the action bar with that color and an
 * up button that finishes the activity.
 */
package com.evrotro.hotels.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrotro.hotels.R;

public class BrowserActivity extends AppCompatActivity {
    private int titleColor;

    public BrowserActivity() {
        this.titleColor = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        String strUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            strUrl = intent.getStringExtra("url");
            // A missing titleColor extra falls back to 0, which gives a fully transparent bar
            // background.
            this.titleColor = intent.getIntExtra("titleColor", 0);
        }
        WebView wvBrowser = (WebView) findViewById(R.id.browser_wv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wvBrowser.setWebViewClient(new WebViewClient());
        wvBrowser.getSettings();
        // getStringExtra yields null when the extra is absent, so both null and empty skip
        // loading.
        if (strUrl != null && !strUrl.isEmpty()) {
            wvBrowser.loadUrl(strUrl);
        }
        setBarParams();
    }

    private void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(this.titleColor));
            actionBar.setTitle("");
            actionBar.setElevation(0.0f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
