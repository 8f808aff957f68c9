package com.beldario.cityguides118.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.beldario.cityguides118.helper.AdmobUtil;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Native ads inside content pages, on the native unit the main json gave (native_guide).
 */
public class NativeAdsHelper {
    public enum NATIVE_AD_TYPE {DETAIL_PAGE}

    private Context context;

    /**
     * Both flags are false at every call site and change nothing here (see AdsHelper).
     */
    public NativeAdsHelper(Context context, boolean first, boolean second) {
        this.context = context;
    }

    /**
     * Adds a full-width native ad to container; nothing when the main json gave no native unit.
     */
    public void addNativeAd(LinearLayout container, NATIVE_AD_TYPE type) {
        String unitId = new MyPreferencesManager(context).loadStringPreferences("admob_number_native_guide");
        if (unitId.isEmpty()) {
            return;
        }
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));
        adView.setAdUnitId(unitId);
        container.addView(adView);
        adView.loadAd(AdmobUtil.getRequest());
    }
}
