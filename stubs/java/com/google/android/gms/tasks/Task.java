/*
 * Stand-in for com.google.android.gms.tasks.Task of Google Play services (the Tasks API is not in
 * the served 8.4.0 archives): the outcome of a call of the Firebase stand-ins. Listeners are
 * called on the main looper.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
