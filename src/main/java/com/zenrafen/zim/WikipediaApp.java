package com.zenrafen.zim;

import com.zenrafen.zim.dataclient.WikiSite;

/**
 * What the reader knows app-wide: the site of the guide being read.
 */
public class WikipediaApp {
    private static final WikipediaApp INSTANCE = new WikipediaApp();

    public static WikipediaApp getInstance() {
        return INSTANCE;
    }

    /**
     * The language and source of the guide file in use, from its metadata.
     */
    public WikiSite getWikiSite() {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    private WikipediaApp() {
    }
}
