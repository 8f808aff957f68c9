/*
 * Runs the splash screen under Robolectric with a local content server and checks how it signs
 * users in. An already signed-in user must be written to the realtime database, with the premium
 * flag copied into the offline_map_access preference, before MainStart opens. A new sign-in needs
 * the privacy tick and an account from the chooser. With no network, the splash moves on without
 * signing in. AppDriver starts the activity and records the class names of the activities started,
 * which the tests read as a list in start order.
 */
package com.beldario.cityguides118.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.start.MainStart;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root of the realtime database, used to seed and change the values the splash reads.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    private ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the splash through the driver and returns the class names the driver recorded.
     */
    private List<String> runSplash(AppDriver driver) {
        driver.start(new Intent(context, SplashActivity.class));
        return driver.startedClasses();
    }

    @Test
    public void signedInUserIsRecordedOnceAndPremiumReadBeforeGoingOn() {
        // The credential token is three dot-separated parts, with these claims as unpadded
        // URL-safe base64 in the middle. The signed-in user then has uid u1 with that email and
        // name.
        String claims = "{\"sub\":\"u1\",\"email\":\"ann@mail.example\",\"name\":\"Ann\"}";
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s", null));
        // Marks u1 as premium for guide 118 before the splash runs.
        db.child("premium_users").child("u1").child("118").setValue(true);

        List<String> started = runSplash(new AppDriver());
        // The class started right after the splash must be MainStart, and by then the user record
        // and the preference of 1 are in place.
        assertEquals(MainStart.class.getName(), started.get(started.indexOf(SplashActivity.class.getName()) + 1));
        assertEquals("ann@mail.example", SampleRegion.readRealtime("users/u1/email"));
        assertEquals("Ann", SampleRegion.readRealtime("users/u1/name"));
        assertEquals(1, new MyPreferencesManager(context).loadIntPreferences("offline_map_access"));

        // A second run after a rename and removal of the premium flag. The name stays "Ann B.", so
        // the record is not rewritten, while the preference drops to 0, so premium is read again
        // on each run.
        db.child("users/u1/name").setValue("Ann B.");
        db.child("premium_users/u1/118").removeValue();
        runSplash(new AppDriver());
        assertEquals("Ann B.", SampleRegion.readRealtime("users/u1/name"));
        assertEquals(0, new MyPreferencesManager(context).loadIntPreferences("offline_map_access"));
    }

    @Test
    public void signingInNeedsThePrivacyTickAndAnAccountFromTheChooser() {
        AppDriver driver = new AppDriver();
        SplashActivity splash = (SplashActivity) driver.start(new Intent(context, SplashActivity.class));
        TextView privacy = splash.findViewById(R.id.splash_privacy);
        TextView agree = splash.findViewById(R.id.splash_agree);
        // The sign-in view's first child is the clickable button.
        View button = ((ViewGroup) splash.findViewById(R.id.splash_sign_in)).getChildAt(0);
        assertTrue(button.isShown());

        // Without the privacy tick, a click only shows the agree hint and turns the privacy text
        // red. Nothing starts and no one is signed in.
        button.performClick();
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals(Color.RED, privacy.getCurrentTextColor());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Clicking the privacy text ticks it. The next click hides the hint with INVISIBLE and
        // starts the account chooser for a result.
        privacy.performClick();
        button.performClick();
        assertEquals(View.INVISIBLE, agree.getVisibility());
        Intent chooser = shadowOf(splash).getNextStartedActivityForResult().intent;
        // A cancelled chooser leaves the button showing and no user signed in. driver.idle runs
        // the work the result posts.
        shadowOf(splash).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        driver.idle();
        assertTrue(button.isShown());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        button.performClick();
        chooser = shadowOf(splash).getNextStartedActivityForResult().intent;
        // An OK result with an account name and type signs in that email. The stored name is
        // expected to be "ann", the splash finishes and MainStart is started.
        shadowOf(splash).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@mail.example").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        driver.idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@mail.example", user.getEmail());
        assertEquals("ann@mail.example", SampleRegion.readRealtime("users/" + user.getUid() + "/email"));
        assertEquals("ann", SampleRegion.readRealtime("users/" + user.getUid() + "/name"));
        assertTrue(splash.isFinishing());
        assertTrue(driver.startedClasses().contains(MainStart.class.getName()));
    }

    @Test
    public void offlineTheSplashGoesOnWithoutSigningIn() {
        // A null active network makes ConnectivityManager report the device as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        List<String> started = runSplash(new AppDriver());
        // MainStart must be the second class recorded, and no user is signed in.
        assertEquals(MainStart.class.getName(), started.get(1));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
