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
        for (Compilation compilation : compilations) {
            compilation.close();
        }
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
        ZimFile.Entry mainPage = compilation.zim().getMainPage();
        if (mainPage == null) {
            throw new IOException("No main page in " + compilation.path());
        }
        return mainPage.getTitle();
    }

    /**
     * The compilation of the user's language, else the first one; null when there is none.
     */
    public Compilation current() {
        for (Compilation compilation : compilations) {
            if (userLang != null && compilation.path().endsWith(userLang + ".zim")) {
                return compilation;
            }
        }
        return compilations.isEmpty() ? null : compilations.get(0);
    }

    /**
     * The article of the title, or else of the url the title gives ("Old Town", "Old_Town"); null
     * when there is none.
     */
    private ZimFile.Entry findArticle(String title) throws IOException {
        Compilation compilation = current();
        if (compilation == null) {
            return null;
        }
        ZimFile zim = compilation.zim();
        ZimFile.Entry entry = zim.findByTitle('A', title);
        if (entry == null) {
            entry = zim.findByUrl('A', title.replace(' ', '_'));
        }
        return entry == null ? null : zim.resolve(entry);
    }

    /**
     * The title a redirect leads to, or "" when the title is not in the file.
     */
    public String getNormalizedTitle(String title) throws IOException {
        ZimFile.Entry entry = findArticle(title);
        return entry == null ? "" : entry.getTitle();
    }

    public boolean isMainPage(String title) {
        try {
            Compilation compilation = current();
            return compilation != null && title.equals(getMainPageTitle(compilation));
        } catch (IOException e) {
            return false;
        }
    }

    public HtmlResult getHtmlForTitle(String title) throws IOException {
        ZimFile.Entry entry = findArticle(title);
        if (entry == null) {
            throw new IOException("Article not found: " + title);
        }
        return new HtmlResult(new String(current().zim().getContent(entry), "UTF-8"), current());
    }

    /**
     * A file of the compilation in use by its path, as "I/Charles_Bridge.png" (namespace/url).
     */
    public ZimFile.Entry getEntry(String path) throws IOException {
        Compilation compilation = current();
        if (compilation == null || path.length() < 3 || path.charAt(1) != '/') {
            return null;
        }
        ZimFile.Entry entry = compilation.zim().findByUrl(path.charAt(0), path.substring(2));
        return entry == null ? null : compilation.zim().resolve(entry);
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
