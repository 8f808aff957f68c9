package com.zenrafen.zim.interfaces;

/**
 * The reader as the language sheet sees it.
 */
public interface ChooseLang {
    /**
     * Opens the guide in the given two-letter language.
     */
    void setCurrentLang(String lang);

    /**
     * Whether the sheet has already been shown by itself once; the first call records that it is.
     */
    boolean checkIsLangsShowed();
}
