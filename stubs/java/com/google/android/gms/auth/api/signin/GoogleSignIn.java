/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Sign-In (a sign-in
 * service that can't be had here; the served play-services 8.4.0 has no GoogleSignIn and its
 * GoogleAuthUtil needs Google Play services on the device). Choosing the account is the device's
 * part: the sign-in intent is the device's account chooser, and the account it answers with gets
 * a Google ID token (a JSON Web Token, unsigned) whose claims come from that account: "sub" from
 * its name, "email" the name, "name" the part before the "@".
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account the chooser answered with, signed in; fails when the chooser was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new Exception("Sign-in cancelled"));
        }
        String sub = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        try {
            String claims = new JSONObject().put("iss", "accounts.google.com").put("sub", sub)
                    .put("email", email).put("name", name).toString();
            String idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims) + ".";
            return Tasks.forResult(GoogleSignInAccount.zza(sub, idToken, email, name, null, null, sub,
                    Collections.emptySet()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
