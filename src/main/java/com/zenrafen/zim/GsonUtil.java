/*
 * Builds one Gson when the class loads and returns that same instance to every caller.
 */
package com.zenrafen.zim;

import com.google.gson.Gson;

/**
 * The reader's one Gson instance.
 */
public final class GsonUtil {
    private static final Gson DEFAULT_GSON = new Gson();

    public static Gson getDefaultGson() {
        return DEFAULT_GSON;
    }

    private GsonUtil() {
    }
}
