/*
 * Turns any object into a JSON string through Gson, either with the shared default instance from
 * GsonUtil or with one the caller supplies. The one-argument form only forwards to the
 * two-argument form, and the private constructor stops anyone from creating an instance.
 */
package com.zenrafen.zim;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

/**
 * A wrapper around Gson for marshalling objects to Json.
 */
public final class GsonMarshaller {

    /**
     * Attempt to marshal an object as a Json string via the default gson instance.
     *
     * @param object The object to marshal.
     * @return A String containing Json data.
     */
    public static String marshal(@Nullable Object object) {
        return marshal(GsonUtil.getDefaultGson(), object);
    }

    /**
     * Attempt to marshal an object as a Json string via a specific Gson instance.
     *
     * @param gson   The Gson instance to marshal with.
     * @param object The object to marshal.
     * @return A String containing Json data.
     */
    public static String marshal(@NonNull Gson gson, @Nullable Object object) {
        // Gson serializes a null object as the text null rather than throwing.
        return gson.toJson(object);
    }

    //private constructor to prevent instantiation
    private GsonMarshaller() {
    }
}
