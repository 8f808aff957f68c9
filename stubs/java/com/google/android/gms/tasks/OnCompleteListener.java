/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener of Google Play services (the Tasks
 * API is not in the served 8.4.0 archives).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
