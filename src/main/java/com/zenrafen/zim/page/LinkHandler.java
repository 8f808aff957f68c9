/*
 * Turns the page's link taps into calls: the href is percent-decoded, then checked in order for a
 * leading "#", then for "/wiki/", and anything else is opened in the browser. Subclasses supply
 * the in-page and in-guide handling and the site that new titles belong to.
 */
package com.zenrafen.zim.page;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zenrafen.zim.L;
import com.zenrafen.zim.bridge.CommunicationBridge;
import com.zenrafen.zim.dataclient.WikiSite;
import com.zenrafen.zim.util.UriUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the page's linkClicked messages ({href, title}): "#anchor" is a place in this article,
 * "/wiki/Title" another article, anything else goes to the browser.
 */
public abstract class LinkHandler implements CommunicationBridge.JSEventListener {
    private Context context;

    public LinkHandler(Context context) {
        this.context = context;
    }

    public abstract void onPageLinkClicked(@NonNull String anchor);

    public abstract void onInternalLinkClicked(@NonNull PageTitle title);

    public abstract WikiSite getWikiSite();

    @Override
    public void onMessage(String messageType, JSONObject messagePayload) {
        try {
            // Decoding comes first, so "/wiki/Old%20Town" reaches PageTitle as "Old Town".
            String href = UriUtil.decodeURL(messagePayload.getString("href"));
            if (href.startsWith("#")) {
                onPageLinkClicked(href.substring(1));
            } else if (href.startsWith("/wiki/")) {
                // For "/wiki/Old_Town#Sights", this gives a title with text "Old_Town" and
                // fragment "Sights" on getWikiSite's site.
                onInternalLinkClicked(new PageTitle(UriUtil.removeInternalLinkPrefix(href), getWikiSite()));
            } else {
                // A payload with no title passes "", which is optString's default.
                onUrlClick(href, messagePayload.optString("title"));
            }
        } catch (JSONException e) {
            // A payload with no href is only logged, and nothing is opened.
            L.logRemoteErrorIfProd(e);
        }
    }

    public void onUrlClick(String href, String title) {
        UriUtil.visitInExternalBrowser(context, Uri.parse(href));
    }
}
