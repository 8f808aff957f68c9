/*
 * Renders HTML to styled text the same way on every API level, and turns underscores in titles
 * into spaces.
 */
package com.zenrafen.zim.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class StringUtil {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // From N on, the one-argument form is deprecated; the LEGACY mode keeps its behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static String removeUnderscores(String text) {
        return text.replace('_', ' ');
    }

    private StringUtil() {
    }
}
