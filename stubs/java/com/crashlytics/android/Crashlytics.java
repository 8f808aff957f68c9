/*
 * Stand-in for com.crashlytics.android.Crashlytics of Fabric Crashlytics (an outside crash-report
 * service that can't be had here): the kit Fabric.with takes; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }
}
