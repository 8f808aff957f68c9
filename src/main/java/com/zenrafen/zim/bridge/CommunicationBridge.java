/*
 * Connects a WebView page to Java listeners keyed by message type. Page messages come in through
 * BridgeMessenger, are parsed there and posted to the main thread, where onMessage handles them:
 * on "DOMLoaded" it marks the page ready and flushes the queue in send order, then it calls the
 * listener registered for the type. sendMessage wraps type and payload into a call to the page and
 * either runs it at once through a javascript: URL or queues it until the page is ready.
 */
package com.zenrafen.zim.bridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.zenrafen.zim.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages between the reader and its page, each {"type": .., "payload": {..}}. The page posts
 * them as JSON text to window.bridgeMessenger.onMessage(text) and says "DOMLoaded" once it can
 * take messages; the reader's go to the page's bridge.handleMessage(message), held back until
 * then. The ad, when shown, sits at the top of the page.
 */
public class CommunicationBridge {
    private static final String READY_TYPE = "DOMLoaded";

    public interface JSEventListener {
        void onMessage(String messageType, JSONObject messagePayload);
    }

    private final WebView webView;
    /**
     * One listener per type; adding another for the same type replaces the first.
     */
    private final Map<String, JSEventListener> listeners = new HashMap<>();
    /**
     * Calls made before the page was ready, in send order; they are sent and cleared on
     * "DOMLoaded".
     */
    private final List<String> pendingMessages = new ArrayList<>();
    private boolean isDOMReady;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CommunicationBridge(WebView webView, String url, AdView adView, boolean isAdsShow) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        // This name must match the window.bridgeMessenger object that the page posts to.
        webView.addJavascriptInterface(new BridgeMessenger(), "bridgeMessenger");
        if (isAdsShow) {
            // The ad view goes into the WebView before the page loads.
            webView.addView(adView);
        }
        webView.loadUrl(url);
    }

    public void addListener(String type, JSEventListener listener) {
        listeners.put(type, listener);
    }

    public void sendMessage(String type, JSONObject payload) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            message.put("payload", payload);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The message's JSON text is a valid JavaScript object literal, so it goes in directly as
        // the argument.
        String js = "bridge.handleMessage(" + message.toString() + ")";
        if (isDOMReady) {
            webView.loadUrl("javascript:" + js);
        } else {
            pendingMessages.add(js);
        }
    }

    private void onMessage(String type, JSONObject payload) {
        // Readiness is handled before the listener runs, so a "DOMLoaded" listener's own
        // sendMessage calls go out at once.
        if (type.equals(READY_TYPE)) {
            isDOMReady = true;
            for (String js : pendingMessages) {
                webView.loadUrl("javascript:" + js);
            }
            pendingMessages.clear();
        }
        JSEventListener listener = listeners.get(type);
        if (listener != null) {
            listener.onMessage(type, payload);
        }
    }

    private class BridgeMessenger {
        /**
         * Called on the WebView's own thread: the message is handled on the main one.
         */
        @JavascriptInterface
        public void onMessage(String message) {
            try {
                final JSONObject messagePack = new JSONObject(message);
                final String type = messagePack.getString("type");
                // A missing payload reaches listeners as an empty object, never as null.
                final JSONObject payload = messagePack.optJSONObject("payload");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommunicationBridge.this.onMessage(type, payload == null ? new JSONObject() : payload);
                    }
                });
            } catch (JSONException e) {
                // Text that is not JSON, or that has no "type", is logged and dropped.
                L.logRemoteErrorIfProd(e);
            }
        }
    }
}
