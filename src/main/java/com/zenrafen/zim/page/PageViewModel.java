/*
 * Holds the reader's state for the shown article: its title, the title first asked for, its
 * history entry and the loaded Page. The class has only plain fields with no checks, so each
 * getter returns null until its setter has been called. forceNetwork and readingListPage are only
 * ever set here.
 */
package com.zenrafen.zim.page;

import com.zenrafen.zim.history.HistoryEntry;

/**
 * The reader's state for the article being shown.
 */
public class PageViewModel {
    private PageTitle title;
    private PageTitle titleOriginal;
    private HistoryEntry curEntry;
    private Object readingListPage;
    private boolean forceNetwork;
    private Page page;

    public PageTitle getTitle() {
        return title;
    }

    public void setTitle(PageTitle title) {
        this.title = title;
    }

    /**
     * The title as asked for, before any redirect.
     */
    public PageTitle getTitleOriginal() {
        return titleOriginal;
    }

    public void setTitleOriginal(PageTitle titleOriginal) {
        this.titleOriginal = titleOriginal;
    }

    public HistoryEntry getCurEntry() {
        return curEntry;
    }

    public void setCurEntry(HistoryEntry curEntry) {
        this.curEntry = curEntry;
    }

    public void setReadingListPage(Object readingListPage) {
        this.readingListPage = readingListPage;
    }

    public void setForceNetwork(boolean forceNetwork) {
        this.forceNetwork = forceNetwork;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
