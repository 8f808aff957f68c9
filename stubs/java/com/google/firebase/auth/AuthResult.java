/*
 * Stand-in for com.google.firebase.auth.AuthResult of Firebase Auth (a sign-in service that can't
 * be had here): the outcome of a sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
