/*
 * Stand-in for io.fabric.sdk.android.Kit of Fabric (an outside crash-report service that can't be
 * had here): a part that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {
    public abstract String getIdentifier();
}
