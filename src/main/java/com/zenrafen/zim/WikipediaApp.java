package com.zenrafen.zim;

import com.zenrafen.zim.dataclient.WikiSite;

import java.io.IOException;

/**
 * What the reader knows app-wide: the site of the guide being read.
 */
public class WikipediaApp {
    private static final WikipediaApp INSTANCE = new WikipediaApp();

    public static WikipediaApp getInstance() {
        return INSTANCE;
    }

    /**
     * The guide file in use: the language its name ends with, the source its metadata names.
     */
    public WikiSite getWikiSite() {
        Compilation compilation = OfflineManager.instance().current();
        String path = compilation.path();
        String source = "";
        try {
            source = compilation.zim().getMetadata("Source");
        } catch (IOException e) {
            L.e(e);
        }
        return new WikiSite(source, path.substring(path.length() - 6, path.length() - 4));
    }

    private WikipediaApp() {
    }
}
