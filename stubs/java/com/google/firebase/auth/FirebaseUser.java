/*
 * Stand-in for com.google.firebase.auth.FirebaseUser of Firebase Auth (a sign-in service that
 * can't be had here): the signed-in user, as built from the credential the app signed in with.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
