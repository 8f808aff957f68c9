/*
 * Reads an array resource of resource references into plain ids.
 */
package com.zenrafen.zim.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class ResourceUtil {

    /**
     * The resource ids an array resource lists, in order.
     */
    public static int[] getIdArray(Context context, int id) {
        TypedArray typedArray = context.getResources().obtainTypedArray(id);
        int[] ids = new int[typedArray.length()];
        for (int i = 0; i < ids.length; i++) {
            // An item that is not a resource reference gives 0.
            ids[i] = typedArray.getResourceId(i, 0);
        }
        // The array must be recycled once it has been read, and must not be used after that.
        typedArray.recycle();
        return ids;
    }

    private ResourceUtil() {
    }
}
