/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Auth (a sign-in service that
 * can't be had here). Nobody is signed in at first. Signing in with a Google credential makes a
 * local user from the claims of its ID token (a JSON Web Token: "sub" as the uid, "email",
 * "name"), as the service does after checking the token; a token that is no such token fails
 * the sign-in. Signing out forgets the user. The user is kept while the Application runs
 * (Robolectric starts a new one for each test).
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application application;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user;
        try {
            String payload = credential.idToken.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(json, StandardCharsets.UTF_8));
            user = new FirebaseUser(claims.getString("sub"), claims.optString("email", null), claims.optString("name", null));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
