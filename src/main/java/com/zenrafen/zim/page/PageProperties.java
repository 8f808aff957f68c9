package com.zenrafen.zim.page;

/**
 * What is known of an article besides its text.
 */
public class PageProperties {
    private PageTitle title;
    private boolean isMainPage;

    public PageProperties(PageTitle title, boolean isMainPage) {
        this.title = title;
        this.isMainPage = isMainPage;
    }

    public String getDisplayTitle() {
        return title.getDisplayText();
    }

    public boolean isMainPage() {
        return isMainPage;
    }
}
