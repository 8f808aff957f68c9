/*
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider of Firebase Auth (a sign-in service
 * that can't be had here).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
