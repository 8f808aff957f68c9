/*
 * Link helpers for the article page: they decode link text, strip the "/wiki/" prefix to get a
 * title, and hand other links to an outside app.
 */
package com.zenrafen.zim.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UriUtil {
    private static final String INTERNAL_LINK_PREFIX = "/wiki/";

    /**
     * Undoes the %-escapes of a link, as in "/wiki/Old%20Town" to "/wiki/Old Town".
     */
    public static String decodeURL(String url) {
        try {
            // URLDecoder also turns '+' into a space, so "/wiki/A+B" gives "/wiki/A B".
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * "/wiki/Title" to "Title".
     */
    public static String removeInternalLinkPrefix(String link) {
        // Links without the prefix are returned unchanged.
        return link.startsWith(INTERNAL_LINK_PREFIX) ? link.substring(INTERNAL_LINK_PREFIX.length()) : link;
    }

    public static void visitInExternalBrowser(Context context, Uri uri) {
        // If no installed app can handle the URI, this throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private UriUtil() {
    }
}
