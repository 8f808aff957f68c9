package com.zenrafen.zim.page;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.zenrafen.zim.dataclient.WikiSite;

/**
 * An article's title, as in "Old_Town#Sights": the text before '#' names the article (with its
 * namespace before ':', if any), the rest is the place in it.
 */
public class PageTitle {
    private String text;
    @Nullable private String fragment;
    private WikiSite wikiSite;

    public PageTitle(String text, WikiSite wikiSite) {
        int hash = text.indexOf('#');
        if (hash >= 0) {
            this.text = text.substring(0, hash);
            this.fragment = text.substring(hash + 1);
        } else {
            this.text = text;
        }
        this.wikiSite = wikiSite;
    }

    public String getDisplayText() {
        return text.replace('_', ' ');
    }

    @Nullable
    public String getFragment() {
        return fragment;
    }

    public WikiSite getWikiSite() {
        return wikiSite;
    }

    String getNamespace() {
        int colon = text.indexOf(':');
        return colon > 0 ? text.substring(0, colon) : "";
    }

    public boolean isSpecial() {
        return getNamespace().equalsIgnoreCase("Special");
    }

    public boolean isTalkPage() {
        return getNamespace().toLowerCase().endsWith("talk");
    }

    /**
     * The article on its site's web pages.
     */
    public String getMobileUri() {
        return wikiSite.url() + "/wiki/" + Uri.encode(text.replace(' ', '_'), ":");
    }

    @Override
    public String toString() {
        return fragment == null ? text : text + "#" + fragment;
    }
}
