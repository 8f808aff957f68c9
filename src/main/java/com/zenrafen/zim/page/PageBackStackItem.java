/*
 * Records an article left behind for another, with its history entry and scroll position, so that
 * going back can restore both.
 */
package com.zenrafen.zim.page;

import com.zenrafen.zim.history.HistoryEntry;

/**
 * An article left for another, with where it was scrolled to.
 */
public class PageBackStackItem {
    private PageTitle title;
    private HistoryEntry historyEntry;
    /**
     * This is 0 until setScrollY records the position on leaving.
     */
    private int scrollY;

    public PageBackStackItem(PageTitle title, HistoryEntry historyEntry) {
        this.title = title;
        this.historyEntry = historyEntry;
    }

    public PageTitle getTitle() {
        return title;
    }

    public HistoryEntry getHistoryEntry() {
        return historyEntry;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }
}
