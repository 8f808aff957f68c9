/*
 * Hosts the purchase screen. On creation it builds a BillingHelper tied to this activity with
 * finish-on-cancel enabled, schedules the helper's delayed ownership check, and then picks at
 * random between the helper's purchase dialog and a full-screen banner. Ownership reported by the
 * helper is mirrored to Firebase Realtime Database under premium_users, then the user id, then the
 * app id. The Play purchase result comes back through onActivityResult and goes to the helper, and
 * the billing service is unbound when the activity is destroyed.
 */
package com.beldario.cityguides118.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BillingActivity extends Activity {

    private static final String LOG_TAG = "BillingActivity";

    /**
     * Taken from FirebaseUtil in onCreate; when null, nothing is written to the database.
     */
    @Nullable
    private String userId = "";
    private DatabaseReference mDatabase;
    private String appId = "";

    BillingHelper billingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "from" extra is the analytics parameter name for the buy events sent here and by the
        // helper.
        String from = getIntent().getStringExtra("from");

        mDatabase = FirebaseDatabase.getInstance().getReference();
        userId = FirebaseUtil.getUserId();
        appId = new Settings().getAppId(BillingActivity.this);

        // The anonymous subclass routes the helper's status callback into saveUserOnServer, so
        // every ownership check or purchase updates the database entry.
        billingHelper = new BillingHelper(BillingActivity.this, true, from) {
            @Override
            public void saveUserStatusToServer(boolean isUserPremium) {
                saveUserOnServer(isUserPremium);
            }
        };

        // The check runs one second later, after the helper's service binding has had time to
        // connect.
        billingHelper.makeNetworkQuery();

        Random random = new Random();
        boolean isRndBoolean = random.nextBoolean();

        // Each launch has an even chance of showing the dialog or the banner, and the choice is
        // not stored.
        if(isRndBoolean){
            billingHelper.showBuyAlert();
        }else{
            showBuyBanner(from);
        }
    }

    /**
     * A premium user gets the value true at premium_users/userId/appId, and a non-premium user has
     * that node removed, so a lost purchase also clears the entry.
     */
    private void saveUserOnServer(boolean isUserPremium) {
        if(userId != null) {
            if (isUserPremium) {
                mDatabase.child(BillingHelper.TABLE_NAME).child(userId).child(appId).setValue(true);
            } else {
                mDatabase.child(BillingHelper.TABLE_NAME).child(userId).child(appId).removeValue();
            }
        }
    }

    /**
     * Replaces the activity content with the banner layout and logs a "show banner" event under
     * the "from" key.
     */
    public void showBuyBanner (String from){

        sendEvent("buy", from, "show banner");

        View buyBannerView = getLayoutInflater().inflate(R.layout.buy_banner, null);
        setContentView(buyBannerView);

        LinearLayout many_cities_in_one_map = (LinearLayout)findViewById(R.id.many_cities_in_one_map);
        // The many-cities section of the shared layout is hidden, and the articles text is set in
        // code.
        many_cities_in_one_map.setVisibility(View.GONE);

        TextView buy_banner_articles = (TextView) findViewById(R.id.buy_banner_articles);
        buy_banner_articles.setText(getString(R.string.many_articles_about_landmarks_with_photos));

        Button buy_banner_buy = (Button) findViewById(R.id.buy_banner_buy);
        buy_banner_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tagging the type as BANNER before buying makes the start and end events read
                // "start buy banner" and "end buy banner".
                billingHelper.setStartBuyType(BillingHelper.StartBuyType.BANNER);
                billingHelper.buyPressed(false);
            }
        });

        TextView buy_banner_close = (TextView) findViewById(R.id.buy_banner_close);
        buy_banner_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the banner ends the activity without any billing action.
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 matches the code BillingHelper.startBuy passes when it launches the
        // Play purchase flow. Other codes are ignored, and the superclass is not called.
        if (requestCode == 1001) {
            billingHelper.activityGetResult(resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped while mService is null, that is, before the service connects or
        // after it disconnects.
        if (billingHelper.mService != null) {
            unbindService(billingHelper.mServiceConn);
        }
    }

    /**
     * Sends one Flurry event with a single parameter. A null or empty value is replaced by "load",
     * so sendEvent("buy", "menu", "") logs {menu=load}.
     */
    public void sendEvent(String eventKey, String eventParamName, String eventParamValue){
        if(eventParamValue==null || eventParamValue.isEmpty()){eventParamValue = "load";}
        Map<String, String> params = new HashMap<>();
        params.put(eventParamName, eventParamValue);
        FlurryUtil.logEvent(eventKey, params);
    }
}
