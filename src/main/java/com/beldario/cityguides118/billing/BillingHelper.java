/*
 * Wraps the Play in-app billing service for the offline-map premium item. The constructor binds
 * the service and mServiceConn sets mService once it connects. queryIsUserPremium reads owned
 * purchases, and startBuy asks for a buy intent on a background task and launches it with request
 * code 1001, whose result the host activity passes to activityGetResult. A found or completed
 * purchase is stored in the offline_map_access preference and in isPremium, reported to the
 * optional OnBilling listener, and passed to the subclass's saveUserStatusToServer. A completed
 * purchase also posts a funnel request on an IO thread.
 */
package com.beldario.cityguides118.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.LogUtils;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnBilling;
import com.beldario.cityguides118.map_module.SuperMapActivity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BillingHelper {

    /**
     * Only used to label the buy events "banner" or "alert".
     */
    public enum StartBuyType {BANNER,ALERT};

    private static final String LOG_TAG = "BillingHelper";
    public static final String TABLE_NAME = "premium_users";
    /**
     * Ownership of either product id, the regular one or the sale one, counts as premium in both
     * the ownership query and the purchase result.
     */
    private String SKU = "offline_map_access";
    private String SKU_SALE = "offline_map_access_sale";
    /**
     * Set only by queryIsUserPremium and activityGetResult. The buy buttons read it at click time,
     * so before the first query a premium user can still reach startBuy, which then reports
     * ALREADY_PREMIUM.
     */
    private boolean isPremium = false;
    /**
     * Stays null until onServiceConnected runs and again after a disconnect. It is public so the
     * host can test it before unbinding.
     */
    public IInAppBillingService mService;
    /**
     * When true, the cancel, OK and error buttons finish the host activity, which therefore has to
     * be an Activity.
     */
    private boolean isFinishByCancel = false;
    Context context;
    private OnBilling onBilling;
    MyPreferencesManager myPreferencesManager;
    private String from = "";
    /**
     * Empty until setStartBuyType runs. In that case the event text is "start buy " with only a
     * trailing space.
     */
    private String startBuyType = "";

    /**
     * Binding is asynchronous, so mService is still null when the constructor returns. The owner
     * has to unbind later through stopService or with mServiceConn.
     */
    public BillingHelper(Context context,boolean isFinishByCancel,String from) {
        this.from = from;
        this.context = context;
        this.isFinishByCancel = isFinishByCancel;
        myPreferencesManager = new MyPreferencesManager(context);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void showBuyAlert() {

        // Only a BillingActivity host logs the "show alert" event and tags the buy type as ALERT.
        if(context instanceof BillingActivity) {
            ((BillingActivity) context).sendEvent("buy", from, "show alert");
            setStartBuyType(StartBuyType.ALERT);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.but_premium_you_will_get);

        // The offline-map item is added to the benefit list in lowercase only when
        // isAccessToOfflineMapPaid is true.
        if(isAccessToOfflineMapPaid()){
            message+= ", "+context.getString(R.string.map_offline_map).toLowerCase();
        }

        message+=".";

        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // isPremium is read when the button is pressed, so a query that finishes while the
                // dialog is open is still taken into account.
                if (isPremium) {
                    userAlreadyOwnerAlert();
                } else {
                    startBuy(false);
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isFinishByCancel) {((Activity) context).finish();}
            }
        });
        // Without cancel, the user has to choose buy or cancel, so the cancel button's finish
        // logic always runs on dismissal.
        builder.setCancelable(false);
        builder.show();
    }

    public void setOnBilling(OnBilling mOnBilling) {this.onBilling = mOnBilling;}

    public void stopService() {
        context.unbindService(mServiceConn);
    }

    /**
     * Same branching as the alert's buy button. isForSale picks the sale product id in startBuy.
     */
    public void buyPressed(boolean isForSale) {
        if (isPremium) {
            userAlreadyOwnerAlert();
        } else {
            startBuy(isForSale);
        }
    }

    /**
     * Paid when the app status is not FREE and the saved default language differs from the device
     * language. For example, status PAID with default "en" and device "de" gives true, and status
     * FREE gives false whatever the languages are.
     */
    public boolean isAccessToOfflineMapPaid(){

        int isPaidApp = Prefs.getPaidAppStatus();
        String defaultLanguage = myPreferencesManager.loadStringPreferences("start_default_language");
        String selectedLanguage = Locale.getDefault().getLanguage();
        boolean isPaid = true;

        if(isPaidApp!=AccessHelper.FREE && !defaultLanguage.equals(selectedLanguage)){
            isPaid = true;
        }else{
            isPaid = false;
        }

        return isPaid;
    }

    private void userAlreadyOwnerAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.you_already_premium);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isFinishByCancel) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }


    /**
     * Asks the billing service (API version 3, type "inapp", no continuation token) for owned
     * items. If mService is null or RESPONSE_CODE is not 0, nothing changes and the current
     * isPremium is returned.
     */
    public boolean queryIsUserPremium(AlertDialog dialog) {
        try {
            if (mService != null) {
                Bundle ownedItems;
                ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
                if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (purchaseDataList == null) {
                        Toast.makeText(context, "purchaseDataList is null", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (ownedSkus == null) {
                        Toast.makeText(context, "ownedSkus is null", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // The SKU list and the purchase data list are paired by index, and the loop is
                    // bounded by the data list's size.
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String sku = ownedSkus.get(i);
                        // The first matching SKU stores 1, reports premium to the server and the
                        // listener, dismisses the given dialog if it is showing, and returns true.
                        if (sku != null && (sku.equals(SKU) || sku.equals(SKU_SALE))) {
                            myPreferencesManager.saveIntPreferences("offline_map_access", 1);
                            saveUserStatusToServer(true);
                            isPremium = true;
                            if (onBilling != null) {
                                onBilling.hideBuyFromDrawer();
                                onBilling.closeAds();
                            }
                            Log.d(LOG_TAG, "User is premium");
                            if(dialog!=null){
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                            return isPremium;
                        }
                    }
                    // When no owned SKU matches, the status is actively lowered: the preference is
                    // set to 0, the server is told false, and isPremium is cleared.
                    myPreferencesManager.saveIntPreferences("offline_map_access", 0);
                    saveUserStatusToServer(false);
                    isPremium = false;
                    return isPremium;
                }
            }
        } catch (RemoteException e) {
            // A remote failure shows a toast and returns false, but the stored preference and
            // isPremium are left as they were.
            Toast.makeText(context, "Billing RemoteException", Toast.LENGTH_LONG).show();
            return false;
        }
        return isPremium;
    }

    /**
     * Called with true after a found or completed purchase and with false when a query finds no
     * match. Subclasses decide where the status is persisted.
     */
    public abstract void saveUserStatusToServer(boolean isUserPremium);

    public void makeNetworkQuery() {
        // The Handler uses the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread. If the service has not connected within the 1000 ms, the
        // query returns without effect and is not retried.
        Handler landmarkHandler = new Handler();
        landmarkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryIsUserPremium(null);
            }
        }, 1_000);
    }

    /**
     * Called from the host's onActivityResult for request code 1001. Missing data only shows a
     * toast, with no error event or dialog.
     */
    public void activityGetResult(int resultCode, Intent data) {
        if (data == null) {
            Toast.makeText(context, "Error. Try again.", Toast.LENGTH_LONG).show();
            return;
        }
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success requires RESULT_OK and non-null purchase data. Anything else, including a user
        // cancel, ends in the "Invalid code" error dialog.
        if (resultCode == Activity.RESULT_OK && purchaseData != null) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                // getString throws JSONException when productId is absent or the data is not JSON,
                // which leads to the "JSONException" error dialog.
                String sku = jo.getString("productId");
                if (sku != null && (sku.equals(SKU) || (sku.equals(SKU_SALE)))) {

                    // BillingActivity events include the start-buy type, while SuperMapActivity
                    // events log plain "end buy". Both hosts also log an activation event.
                    if(context instanceof BillingActivity) {
                        ((BillingActivity) context).sendEvent("buy", from, "end buy "+startBuyType);
                        ((BillingActivity) context).sendEvent("activation", "buy", "load");
                    }

                    if(context instanceof SuperMapActivity) {
                        ((SuperMapActivity) context).sendEvent("buy", from, "end buy");
                        ((SuperMapActivity) context).sendEvent("activation", "buy", "load");
                    }

                    // The flag is stored and the listener updated before the network calls, so the
                    // local premium state does not depend on their outcome.
                    myPreferencesManager.saveIntPreferences("offline_map_access", 1);
                    isPremium = true;
                    if (onBilling != null) {
                        onBilling.hideBuyFromDrawer();
                        onBilling.closeAds();
                    }
                    billingFunnelRequest(new Settings().getAppId(context));
                    saveUserStatusToServer(true);
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                    String message = context.getString(R.string.now_you_have_premium);
                    mBuilder.setMessage(message);
                    mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isFinishByCancel) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                    mBuilder.show();
                } else {
                    billingErrorAlert("Invalid SKU");
                }
            } catch (JSONException e) {
                billingErrorAlert("JSONException");
            }
        } else {
            billingErrorAlert("Invalid code");
        }
    }

    /**
     * Logs a "billing error" Flurry event whose only parameter key is the error text, with value
     * "load", and then shows a generic dialog.
     */
    private void billingErrorAlert(String errorText) {
        Map<String, String> params = new HashMap<>();
        params.put(errorText, "load");
        FlurryUtil.logEvent("billing error", params);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        String message = "Billing error!";
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (isFinishByCancel) {
                    ((Activity) context).finish();
                }
            }
        });
        mBuilder.show();
    }

    /**
     * Public so that the owner can unbind with the same connection object that was used in
     * bindService.
     */
    public ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Maps the enum to the lowercase label added to the buy events. Each call overwrites the
     * previous label.
     */
    public void setStartBuyType(StartBuyType startBuyType){
        if(startBuyType.equals(StartBuyType.BANNER)){this.startBuyType = "banner";}
        if(startBuyType.equals(StartBuyType.ALERT)){this.startBuyType = "alert";}
    }

    /**
     * The pre-step runs on the UI thread and logs "start buy". The background step asks for a buy
     * intent and, on response 0, launches it with request code 1001. Response 7 means the item is
     * already owned, and any other code or exception is reported as an error.
     */
    public void startBuy(boolean isForSale) {

        AsyncTask<Void, Void, Integer> buyAsync = new AsyncTask<Void, Void, Integer>() {
            private int ERROR = 0;
            private int SUCCESS = 1;
            private int ALREADY_PREMIUM = 2;


            @Override
            protected void onPreExecute() {
                if(context instanceof BillingActivity) {
                    ((BillingActivity) context).sendEvent("buy", from, "start buy "+startBuyType);
                }
                if(context instanceof SuperMapActivity) {
                    ((SuperMapActivity) context).sendEvent("buy", from, "start buy");
                }
            }

            @Override
            protected Integer doInBackground(Void... arg0) {
                try {
                    String sku;
                    // For example, startBuy(true) requests the sale product id and startBuy(false)
                    // the regular one.
                    sku = isForSale?SKU_SALE:SKU;
                    Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    PendingIntent pendingIntent = null;
                    int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (responseCode == 0) {
                        pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                        return SUCCESS;
                    } else if (responseCode == 7) {
                        return ALREADY_PREMIUM;
                    } else {
                        return ERROR;
                    }
                } catch (RemoteException e) {
                    Log.d(LOG_TAG, "RemoteException");
                    return ERROR;
                } catch (IntentSender.SendIntentException e) {
                    Log.d(LOG_TAG, "SendIntentException");
                    return ERROR;
                } catch (Exception e) {
                    // This also catches failures such as mService still being null or a missing
                    // BUY_INTENT, and turns them into the error result.
                    return ERROR;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // SUCCESS only logs here, because the purchase outcome arrives later through
                // activityGetResult.
                if (result == SUCCESS) {
                    Log.d(LOG_TAG, "Billing is success");
                } else if (result == ERROR) {
                    billingErrorAlert("Invalid buy");
                } else {
                    // Any result other than SUCCESS or ERROR, that is ALREADY_PREMIUM, shows the
                    // already-owner dialog.
                    userAlreadyOwnerAlert();
                }
            }
        };

        // On API 11 and later the task runs on the parallel pool. Older versions use the default
        // execute.
        if (Build.VERSION.SDK_INT >= 11)
            buyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            buyAsync.execute();
    }

    /**
     * Makes a blocking HTTP POST, so it must run off the main thread. The form carries the UUID,
     * device language, app id, the banner id as p, the buy-prompt state as "1" or "0" and the
     * price. An empty UUID returns false without sending anything.
     */
    private boolean funnelRequest(String addr, int adBannerId, String appId) {

        String fixedAppUrl = addr;

        OkHttpClient client = new OkHttpClient();
        String uuid = Prefs.getUUID();

        if(uuid.isEmpty()){
            return false;
        }

        String isNeedShowBuyAlert = new AccessHelper().isNeedShowBuyAlert(new MyPreferencesManager(context))?"1":"0";

        FormBody formBody = new FormBody.Builder()
                .add("id", uuid)
                .add("lang", Locale.getDefault().getLanguage())
                .add("v", "1.79")
                .add("d", "0")
                .add("appId", appId)
                .add("p", String.valueOf(adBannerId))
                .add("paid", isNeedShowBuyAlert)
                .add("price", Prefs.getPrice())
                .build();

        Request request = new Request.Builder().url(fixedAppUrl).post(formBody).build();

        try {
            Response response = client.newCall(request).execute();
            // Any response, whatever its status code, counts as success once the body has been
            // read and logged. Only an IOException returns false.
            LogUtils.debug(LOG_TAG, "Response: " + response.body().string());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs funnelRequest with banner id 0 on the RxJava IO scheduler. The boolean result is
     * discarded.
     */
    private void billingFunnelRequest(String appId) {
        LogUtils.debug(LOG_TAG, "zeroFunnelRequest");
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(canAdvertise -> funnelRequest("http://api.example/api/paidbuyadsguide", 0, appId))
                .subscribe();
    }
}
