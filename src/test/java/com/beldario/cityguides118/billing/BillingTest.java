/*
 * Exercises the purchase screen with a local content server, a signed-in user u1 and a German
 * default locale. In that locale the offline map is a paid feature. The tests open the screen from
 * the drawer and accept either of its two forms, a banner or an alert. They also run an unpaid
 * restore followed by a failing buy, and a buy through PaidStore, a store service bound in place
 * of the billing service. Results are read from the offline_map_access preference, the realtime
 * flag premium_users/u1/118, the last shown alert, the main menu's ad and the requests the content
 * server recorded.
 */
package com.beldario.cityguides118.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Preferences that hold offline_map_access, read back after each step.
     */
    private final MyPreferencesManager prefs = new MyPreferencesManager(context);
    private ContentServer server;
    /**
     * Saved in installRegion and put back in stopServer, because Locale.setDefault is JVM-wide and
     * would otherwise carry into later tests.
     */
    private Locale locale;

    /** The store for a user who pays, set only by this test: a buy request is bought and owned from then on. */
    static class PaidStore extends StoreBillingService {
        /**
         * Each buy request appends its SKU and purchase JSON here. getPurchases returns these same
         * lists, so every buy is owned in later restores.
         */
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> purchases = new ArrayList<>();
        /**
         * What the store's purchase screen would return for the last buy: response code 0, the
         * purchase JSON and an empty signature. The test passes it to onActivityResult.
         */
        Intent purchaseScreenResult;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            String purchase = "{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}";
            skus.add(sku);
            purchases.add(purchase);
            purchaseScreenResult = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            // The buy intent is a PendingIntent for the purchase action. The screen sends it as an
            // intent sender, which the shadow records instead of running.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), 0));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Starts from the base class's bundle, then replaces its item and data lists with this
            // store's.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
            return answer;
        }
    }

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
        // the guide's own languages are en and ru: in German the offline map is paid
        locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        new AppDriver();
        // Claims hold only uid u1, encoded URL-safe without line wrapping, between the token's two
        // fixed outer parts.
        String claims = Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
    }

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        server.stop();
    }

    /**
     * Opens the screen the way the drawer does, with from=Premium, then gives it two seconds of
     * looper time to finish startup work.
     */
    private BillingActivity open() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class,
                new Intent(context, BillingActivity.class).putExtra("from", "Premium")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return billing;
    }

    /** The purchase alert when the screen chose it (no content view then), else null. */
    private static AlertDialog alert(BillingActivity billing) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The banner's buy button being absent is what marks the alert form. A dialog that is no
        // longer showing is ignored.
        return dialog != null && dialog.isShowing() && billing.findViewById(R.id.buy_banner_buy) == null ? dialog : null;
    }

    /**
     * Buys through whichever form the screen chose: the alert's positive button or the banner's
     * buy button.
     */
    private static void pressBuy(BillingActivity billing) {
        AlertDialog dialog = alert(billing);
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            billing.findViewById(R.id.buy_banner_buy).performClick();
        }
    }

    /**
     * Message of the latest alert only while it shows, else null. Callers compare it by calling
     * equals on a constant, so null is fine there.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /**
     * Builds a new main menu and waits until its container has more than two children, then looks
     * for an AdView among them.
     */
    private boolean menuHasAd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout blocks = main.findViewById(R.id.main_buttons_container);
        SampleRegion.waitFor(() -> blocks.getChildCount() > 2);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            if (blocks.getChildAt(i) instanceof AdView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerOpensThePurchaseScreenAsBannerOrOfflineMapAlertAndNoThanksClosesIt() throws Exception {
        // Each row is built from the adapter, because only laid-out rows exist as children. The
        // row titled Premium is clicked through performItemClick.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.main_left_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row.findViewById(R.id.left_menu_item_title)).getText().toString().equals("Premium")) {
                menu.performItemClick(row, i, 0);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Premium", intent.getStringExtra("from"));

        // the screen picks the banner or the alert at random: open it until both were seen
        boolean banner = false;
        boolean alert = false;
        // Stops once both forms have been seen, or after 40 openings. The final assert fails if
        // one form never appeared.
        for (int i = 0; i < 40 && !(banner && alert); i++) {
            BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
            AlertDialog dialog = alert(billing);
            if (dialog != null) {
                alert = true;
                assertEquals("With premium you get the guide without ads, all articles and photos, offline map.",
                        shadowOf(dialog).getMessage().toString());
                assertEquals("Buy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                banner = true;
                // The banner's visible texts, in view order, must match exactly.
                assertEquals("[Premium, No ads, Many articles about landmarks, with photos, Buy, No, thanks]",
                        AppDriver.visibleTexts(billing).toString());
                billing.findViewById(R.id.buy_banner_close).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Either way of declining must finish the screen.
            assertTrue(billing.isFinishing());
        }
        assertTrue(banner && alert);
    }

    @Test
    public void unpaidRestoreRemovesThePremiumRecordAndBuyLeavesTheOfflineGateClosedAfterFourFreeUses() throws Exception {
        // Starts as premium in both the realtime flag and local Prefs, so the restore has
        // something to remove.
        FirebaseDatabase.getInstance().getReference().child("premium_users/u1/118").setValue(true);
        Prefs.setUserAsPremium();
        // Opening runs a restore with no paid purchase: the preference goes to 0 and the realtime
        // flag is removed.
        BillingActivity billing = open();
        assertEquals(0, prefs.loadIntPreferences("offline_map_access"));
        assertNull(SampleRegion.readRealtime("premium_users/u1/118"));

        // With no store bound, a buy ends in the "Billing error!" alert and changes neither value.
        pressBuy(billing);
        SampleRegion.waitFor(() -> "Billing error!".equals(latestMessage()));
        assertEquals(0, prefs.loadIntPreferences("offline_map_access"));
        assertNull(SampleRegion.readRealtime("premium_users/u1/118"));

        // the offline map's gate, as SuperMapActivity.setUpBuyLayout asks it: four free uses, then closed
        AccessHelper access = new AccessHelper();
        // Worked count: the first four addCounter calls each return below 5 and the fifth returns
        // 5 or more, which closes the gate.
        assertTrue(access.isNeedShowBuyAlert(prefs));
        for (int use = 1; use <= 4; use++) {
            assertTrue(access.addCounter(prefs) < 5);
        }
        assertTrue(access.addCounter(prefs) >= 5);
        // in a guide language the map is free
        Locale.setDefault(Locale.ENGLISH);
        assertFalse(access.isNeedShowBuyAlert(prefs));
    }

    @Test
    public void paidStoreCompletesThePurchaseReportsItStopsAdsAndOpensTheOfflineMap() throws Exception {
        // Before the purchase, the main menu shows an ad.
        assertTrue(menuHasAd());
        PaidStore store = new PaidStore();
        // Binds PaidStore for the billing bind intent, so the screen talks to it rather than to a
        // real store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PaidStore.class.getName()), store);
        BillingActivity billing = open();
        pressBuy(billing);
        // The buy launches the store's pending intent as an intent sender with request code 1001.
        // The only SKU asked for is offline_map_access.
        SampleRegion.waitFor(() -> shadowOf(billing).getLastIntentSenderRequest() != null);
        assertEquals(1001, shadowOf(billing).getLastIntentSenderRequest().requestCode);
        assertEquals("[offline_map_access]", store.skus.toString());

        // the store's purchase screen answers
        shadowOf(billing).callOnActivityResult(1001, Activity.RESULT_OK, store.purchaseScreenResult);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Now you have premium. Thank you!", latestMessage());
        assertEquals(1, prefs.loadIntPreferences("offline_map_access"));
        assertEquals(true, SampleRegion.readRealtime("premium_users/u1/118"));
        // The purchase is reported to /api/paidbuyadsguide as a form with appId 118, paid 0 and
        // the UUID held by Prefs.
        SampleRegion.waitFor(() -> !server.requests("/api/paidbuyadsguide").isEmpty());
        Map<String, String> report = server.requests("/api/paidbuyadsguide").get(0).form();
        assertEquals("118", report.get("appId"));
        assertEquals("0", report.get("paid"));
        assertEquals(Prefs.getUUID(), report.get("id"));
        // Confirming the thanks alert closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isFinishing());

        assertFalse(menuHasAd());
        // the offline map's gate stays open past the free uses
        AccessHelper access = new AccessHelper();
        // Six uses, past the four free ones, still leave the gate open after a purchase.
        for (int use = 1; use <= 6; use++) {
            access.addCounter(prefs);
        }
        assertFalse(access.isNeedShowBuyAlert(prefs));

        // a later restore finds the purchase
        open();
        // PaidStore.getPurchases returns the bought SKU, so this restore keeps the preference at 1
        // and the realtime flag true.
        assertEquals(1, prefs.loadIntPreferences("offline_map_access"));
        assertEquals(true, SampleRegion.readRealtime("premium_users/u1/118"));
    }
}
