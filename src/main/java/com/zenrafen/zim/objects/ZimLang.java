package com.zenrafen.zim.objects;

/**
 * A language the region's guide is offered in, from the main json's zim langs: {"lang":"en"}.
 */
public class ZimLang {
    private String lang;

    public String getLang() {
        return lang;
    }
}
