/*
 * Runs the start screen and decides where the user goes next. onCreate builds the sign-in widgets
 * through SplashView and hides them, then hands control to SplashModel with a wait taken from the
 * launching intent. When the model answers through onFinish, a user with a Firebase session goes
 * straight to the user-record and premium step, an online user sees the sign-in button, and an
 * offline user moves on. A tap on sign-in goes to the Google account picker, then to
 * onActivityResult, then to Firebase with the ID token, and ends in the same model step. onReady
 * opens MainStart and closes this screen.
 */
package com.beldario.cityguides118.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.model.SplashModel;
import com.beldario.cityguides118.start.MainStart;
import com.beldario.cityguides118.view.SplashView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Consent, sign-in and the premium check (SplashModel, SplashView), then MainStart.
 */
public class SplashActivity extends AppCompatActivity implements SplashModel.OnFinishListener {
    /**
     * Request code that links signIn to onActivityResult; a result that comes back with any other
     * code is ignored there.
     */
    private static final int RC_SIGN_IN = 9001;

    private SplashView splashView;
    private SplashModel model;
    private String appId;
    /**
     * Starts false, so a tap on sign-in is refused until the user has tapped the privacy text
     * once.
     */
    private boolean isPrivacyChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Read once here; both routes to the premium check pass this same value to the model.
        appId = new Settings().getAppId(this);

        SignInButton signInButton = findViewById(R.id.splash_sign_in);
        TextView privacyTv = findViewById(R.id.splash_privacy);
        splashView = new SplashView(this);
        splashView.setUpAuthScreen(signInButton, privacyTv, (TextView) findViewById(R.id.splash_agree),
                (LinearLayout) findViewById(R.id.splash_container1), (LinearLayout) findViewById(R.id.splash_container2),
                (ProgressBar) findViewById(R.id.splash_pb));
        // The widgets start unticked and hidden; only onFinish or a failed sign-in shows them, so
        // a user who is already signed in never sees them.
        splashView.uncheckPrivacy(Color.BLACK);
        splashView.hideAll();

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and redraws the box, so two taps bring it back to
                // unticked in black.
                isPrivacyChecked = !isPrivacyChecked;
                if (isPrivacyChecked) {
                    splashView.checkPrivacy();
                } else {
                    splashView.uncheckPrivacy(Color.BLACK);
                }
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // The listener is set before start so the model's callback has somewhere to go; the wait
        // is the intent extra time_seconds, or 1 when that extra is absent.
        model = new SplashModel(this);
        model.setOnFinishListener(this);
        model.start(getIntent().getIntExtra("time_seconds", 1));
    }

    /**
     * Consent is done: a signed-in user goes on through the user record and the premium check,
     * others get the sign-in screen. Offline there is no signing in, and SplashModel calls back
     * no more for a user who is not signed in, so the splash goes on by itself.
     */
    @Override
    public void onFinish() {
        // Checked first, so a stored Firebase session skips the sign-in screen even with no
        // connection.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            splashView.hideAll();
            model.saveUserInfoInDbAndChecklPremiumAndStart(appId);
        } else if (new Helper(this).isInternetAvailable()) {
            splashView.showAll();
        } else {
            onReady();
        }
    }

    @Override
    public void onReady() {
        startActivity(new Intent(this, MainStart.class));
        // finish takes the splash off the back stack, so Back from MainStart does not come back
        // here.
        finish();
    }

    /**
     * Signing in needs the privacy box ticked; without it the agree text shows in red.
     */
    private void signIn() {
        if (!isPrivacyChecked) {
            splashView.uncheckPrivacy(Color.RED);
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result other than RESULT_OK, does nothing, and the sign-in
        // screen stays up for another try.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> account = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (!account.isSuccessful()) {
                onSignInFailed(account.getException());
                return;
            }
            // The widgets are hidden while Firebase works; onSignInFailed shows them again if it
            // fails.
            splashView.hideAll();
            signInWithIdToken(account.getResult().getIdToken());
        }
    }

    /**
     * Firebase signs in with the Google ID token of the chosen account.
     */
    private void signInWithIdToken(String idToken) {
        // Only the ID token is used; the access-token argument is null. The listener is tied to
        // this activity, so it is dropped if the activity stops before the task completes.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                .addOnCompleteListener(SplashActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            model.saveUserInfoInDbAndChecklPremiumAndStart(appId);
                        } else {
                            onSignInFailed(task.getException());
                        }
                    }
                });
    }

    private void onSignInFailed(Exception e) {
        // Brings the sign-in screen back so the user can retry, with the error message shown as a
        // toast.
        splashView.showAll();
        splashView.showToast(e.getMessage());
    }
}
