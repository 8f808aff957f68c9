package com.zenrafen.zim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The guide files found on the device, and the articles read out of them. Lookups go to the file
 * of the user's language, or the first one.
 */
public class OfflineManager {
    private static final OfflineManager INSTANCE = new OfflineManager();

    private List<Compilation> compilations = new ArrayList<>();
    private String userLang;

    public static OfflineManager instance() {
        return INSTANCE;
    }

    /**
     * Takes the .zim files of the directory, in name order; false when there is none.
     */
    public boolean getCompilations(File directory) {
        compilations.clear();
        File[] files = directory.listFiles();
        if (files != null) {
            List<File> zims = new ArrayList<>();
            for (File file : files) {
                if (file.getName().endsWith(".zim")) {
                    zims.add(file);
                }
            }
            Collections.sort(zims);
            for (File file : zims) {
                compilations.add(new Compilation(file));
            }
        }
        return !compilations.isEmpty();
    }

    public List<Compilation> compilations() {
        return compilations;
    }

    public void setUserLang(String lang) {
        userLang = lang;
    }

    public String getMainPageTitle(Compilation compilation) throws IOException {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    /**
     * The title a redirect leads to, or "" when the title is not in the file.
     */
    public String getNormalizedTitle(String title) {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    public boolean isMainPage(String title) {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    public HtmlResult getHtmlForTitle(String title) throws IOException {
        throw new UnsupportedOperationException(); // placeholder: job 7
    }

    /**
     * An article's html and the file it was read from.
     */
    public static class HtmlResult {
        private String html;
        private Compilation compilation;

        public HtmlResult(String html, Compilation compilation) {
            this.html = html;
            this.compilation = compilation;
        }

        public String html() {
            return html;
        }

        public Compilation compilation() {
            return compilation;
        }
    }
}
