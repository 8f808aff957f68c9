package com.zenrafen.zim.history;

import com.zenrafen.zim.page.PageTitle;

/**
 * A visit to an article, and how the reader got there (2: a link, 8: the main page).
 */
public class HistoryEntry {
    private PageTitle title;
    private int source;

    public HistoryEntry(PageTitle title, int source) {
        this.title = title;
        this.source = source;
    }
}
