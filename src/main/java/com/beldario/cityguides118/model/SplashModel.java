/*
 * Runs the splash screen's startup checks and reports through OnFinishListener. start waits the
 * given number of seconds, then probes the center menu URL on a thread pool with seven-second
 * timeouts. If the probe succeeds, ad consent is refreshed before onFinish is called; with no
 * connection, onFinish is called at once. A separate chain creates the Firebase user record when
 * it is missing, then checkPremium stores the premium flag and calls onReady. The listener must be
 * set before these run, since every callback calls it without a null check.
 */
package com.beldario.cityguides118.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.beldario.cityguides118.adapters.Timer;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.GDPR;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.objects.User;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashModel {

    private static final String TAG = "SplashModel";

    private Context context;
    private DatabaseReference mDatabase;
    private OnFinishListener onFinishListener;

    public SplashModel(Context context) {
        this.context = context;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * onFinish marks the end of the connectivity and consent step, and onReady marks the end of
     * the premium check.
     */
    public interface OnFinishListener {
        void onFinish();
        void onReady();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * seconds is converted to milliseconds, so 2 delays the check by 2000 ms. The Handler uses the
     * calling thread's looper.
     */
    public void start(int seconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInternetConnection();
            }
        }, seconds * 1000);
    }

    private void checkInternetConnection() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(7, TimeUnit.SECONDS)
                        .readTimeout(7, TimeUnit.SECONDS)
                        .writeTimeout(7, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    // close releases the body, and the status code can still be read afterwards.
                    // Any non-2xx answer or IOException counts as no connection.
                    response.close();
                    if (!response.isSuccessful()) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean hasConnection) {
                Log.d(TAG, "onPostExecute");
                if (hasConnection) {
                    requestConsent();
                } else {
                    onFinishListener.onFinish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Settings.getCenterMenuUrl("7", Timer.getUtcTime()));
    }

    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(TAG, "consentStatus: " + consentStatus);
                boolean tailorAds;
                // User's consent status successfully updated.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {     //User from EU
                    Log.d(TAG, "User from EU");
                    tailorAds = consentStatus == ConsentStatus.PERSONALIZED;
                } else {      //User NOT from EU
                    Log.d(TAG, "User NOT from EU");
                    tailorAds = consentStatus != ConsentStatus.NON_PERSONALIZED;
                }
                Prefs.setTailorAds(tailorAds);
                GDPR.saveIsUseAnalyticsStatus();
                onFinishListener.onFinish();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "errorDescription: " + errorDescription);
                // User's consent status failed to update.
                onFinishListener.onFinish();
            }
        });
    }

    /**
     * Returns silently, without calling the listener, when there is no signed-in Firebase user or
     * no user id. Otherwise it reads users/userId once and writes a new record only when nothing
     * is stored there. checkPremium runs after the read, whether the read succeeded or was
     * cancelled.
     */
    public void saveUserInfoInDbAndChecklPremiumAndStart(final String appId) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return;
        }

        final String userId = FirebaseUtil.getUserId();
        if (userId == null) {
            return;
        }
        // Registration time is stored in whole seconds since the epoch.
        final long regDate = Calendar.getInstance().getTimeInMillis() / 1000L;
        final String lang = Locale.getDefault().getLanguage();

        mDatabase.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {  // No user
                    User user = new User(lang, firebaseUser.getEmail(), firebaseUser.getDisplayName(), regDate);
                    saveUser(user, userId);
                }
                checkPremium(appId);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("Database" , "Database error = " + databaseError.getDetails());
                checkPremium(appId);
            }
        });
    }

    /**
     * Reads premium_users/userId/appId once. An existing node marks the user premium and a missing
     * one marks the user not premium, while a cancelled read leaves the stored flag unchanged.
     * onReady is called in both of these outcomes, but not when the user id is null.
     */
    public void checkPremium(String appId) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        final String userId = FirebaseUtil.getUserId();
        if (userId == null) {
            return;
        }
        mDatabase.child("premium_users").child(userId).child(appId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null && snapshot.exists()) {
                    Prefs.setUserAsPremium();
                } else {
                    Prefs.setUserAsNotPremium();
                }
                onFinishListener.onReady();
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                onFinishListener.onReady();
            }
        });
    }

    /**
     * Writes the record without waiting for the write to finish or checking whether it succeeded.
     */
    private void saveUser(User user, String userId) {
        mDatabase.child("users").child(userId).setValue(user);
    }
}
