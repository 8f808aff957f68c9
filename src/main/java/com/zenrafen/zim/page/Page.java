package com.zenrafen.zim.page;

import com.zenrafen.zim.Compilation;

import java.util.List;

/**
 * An article as shown: its title, sections and properties, and the guide file it came from.
 */
public class Page {
    private PageTitle title;
    private List<Section> sections;
    private PageProperties pageProperties;
    private Compilation compilation;

    public Page(PageTitle title, List<Section> sections, PageProperties pageProperties) {
        this.title = title;
        this.sections = sections;
        this.pageProperties = pageProperties;
    }

    public PageTitle getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return pageProperties.getDisplayTitle();
    }

    public boolean isMainPage() {
        return pageProperties.isMainPage();
    }

    public boolean isFilePage() {
        return title.getNamespace().equalsIgnoreCase("File");
    }

    /**
     * Always false: articles come from the guide files, not from a web service.
     */
    public boolean isFromRestBase() {
        return false;
    }

    public void setCompilation(Compilation compilation) {
        this.compilation = compilation;
    }
}
