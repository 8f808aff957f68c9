package com.beldario.cityguides118.activities;

import android.content.Intent;

import com.beldario.cityguides118.ads.AdsHelper;
import com.google.android.gms.ads.AdRequest;
import com.zenrafen.zim.ZimHelperActivity;

/**
 * The offline guide reader: the region's guide files (extras titleColor, appId, unitId, isShowAd,
 * zim_id) in the zim reader.
 */
public class ZimActivity extends ZimHelperActivity {

    /**
     * Opens again with the same extras, in the language just chosen.
     */
    @Override
    protected void reloadActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected AdRequest getRequest() {
        return AdsHelper.getRequest();
    }
}
