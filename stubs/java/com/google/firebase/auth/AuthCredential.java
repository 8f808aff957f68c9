/*
 * Stand-in for com.google.firebase.auth.AuthCredential of Firebase Auth (a sign-in service that
 * can't be had here): what a provider vouches for, here the Google ID token.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
