package com.zenrafen.zim;

/**
 * Reader settings.
 */
public final class Prefs {

    /**
     * Pictures of the articles come with the guide file, so they are always shown.
     */
    public static boolean isImageDownloadEnabled() {
        return true;
    }

    private Prefs() {
    }
}
