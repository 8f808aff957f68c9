package com.zenrafen.zim.util;

public final class ReleaseUtil {

    /**
     * The app ships in one channel only, with no beta.
     */
    public static boolean isPreProdRelease() {
        return false;
    }

    private ReleaseUtil() {
    }
}
