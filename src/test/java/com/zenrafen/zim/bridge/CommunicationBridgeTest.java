package com.zenrafen.zim.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CommunicationBridgeTest {

    @Test
    public void messagesWaitForThePageAndPageMessagesReachTheirListener() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        CommunicationBridge bridge = new CommunicationBridge(webView, "file:///android_asset/index.html",
                new AdView(RuntimeEnvironment.getApplication()), false);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        final String[] href = new String[1];
        bridge.addListener("linkClicked", (type, payload) -> href[0] = payload.optString("href"));

        bridge.sendMessage("beginNewPage", new JSONObject().put("sequence", 1));
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());

        Object messenger = shadow.getJavascriptInterface("bridgeMessenger");
        Method onMessage = messenger.getClass().getMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(messenger, "{\"type\":\"linkClicked\",\"payload\":{\"href\":\"/wiki/Park\"}}");
        assertNull(href[0]);
        onMessage.invoke(messenger, "{\"type\":\"DOMLoaded\"}");
        ShadowLooper.idleMainLooper();

        assertEquals("/wiki/Park", href[0]);
        assertEquals("javascript:bridge.handleMessage({\"type\":\"beginNewPage\",\"payload\":{\"sequence\":1}})",
                shadow.getLastLoadedUrl());
    }
}
