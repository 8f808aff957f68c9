package com.zenrafen.zim.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.beldario.cityguides118.App;

/**
 * Conversions between dp and px on this screen.
 */
public final class DimenUtil {

    public static int roundedDpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    public static int roundedPxToDp(float px) {
        return Math.round(px / getDensity());
    }

    /**
     * A dimension resource, in px.
     */
    public static float getDimension(int id) {
        return App.getContext().getResources().getDimension(id);
    }

    /**
     * How far the page's content starts below the top, in dp: the height of the toolbar.
     */
    public static int getContentTopOffset(Context context) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return 0;
        }
        return roundedPxToDp(TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics()));
    }

    private static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    private DimenUtil() {
    }
}
