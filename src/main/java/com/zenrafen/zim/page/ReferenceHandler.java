/*
 * Turns the page's reference taps into one call to onReferenceClicked with the reference's text
 * and link.
 */
package com.zenrafen.zim.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenrafen.zim.L;
import com.zenrafen.zim.bridge.CommunicationBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the page's referenceClicked messages: {text, href} of the reference tapped.
 */
public abstract class ReferenceHandler implements CommunicationBridge.JSEventListener {

    protected abstract void onReferenceClicked(@NonNull String selectedText, @Nullable String href);

    @Override
    public void onMessage(String messageType, JSONObject messagePayload) {
        try {
            // A payload without text throws, is logged, and skips the callback; a missing href
            // arrives as null rather than "".
            onReferenceClicked(messagePayload.getString("text"), messagePayload.optString("href", null));
        } catch (JSONException e) {
            L.logRemoteErrorIfProd(e);
        }
    }
}
