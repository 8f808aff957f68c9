/*
 * Parses JSON strings into typed objects with Gson. The Class overloads suit plain types and the
 * TypeToken overloads suit generic types such as lists, and each comes in a form that uses
 * GsonUtil's default instance and a form that takes a specific Gson. The default-instance
 * overloads only forward, so all parsing happens in the two explicit-Gson methods.
 */
package com.zenrafen.zim;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * A wrapper around Gson for unmarshalling Json to objects.
 */
public final class GsonUnmarshaller {

    /**
     * Unmarshal a json string to a specified class type using the default GSON instance.
     *
     * @param classz The class of the desired return object T.
     * @param json   A Json string to attempt to unmarshal.
     * @param <T>    The type of the return object.
     * @return An object of type T unmarshalled from the provided Json.
     */
    public static <T> T unmarshal(Class<T> classz, @Nullable String json) {
        return unmarshal(GsonUtil.getDefaultGson(), classz, json);
    }

    /**
     * Unmarshal a json string to a specified class type using the default GSON instance.
     *
     * @param typeToken The type of the desired return object T.
     * @param json      A Json string to attempt to unmarshal.
     * @param <T>       The type of the return object.
     * @return An object of type T unmarshalled from the provided Json.
     */
    public static <T> T unmarshal(TypeToken<T> typeToken, @Nullable String json) {
        // A TypeToken is needed when T is generic, because a Class object cannot carry type
        // arguments after erasure; new TypeToken<List<String>>(){} keeps the String element type.
        return unmarshal(GsonUtil.getDefaultGson(), typeToken, json);
    }

    /**
     * Unmarshal a json string to a specified class type using a specific GSON instance.
     *
     * @param gson  The Gson instance to unmarshal with.
     * @param classz The class of the desired return object T.
     * @param json  A Json string to attempt to unmarshal.
     * @param <T>   The type of the return object.
     * @return An object of type T unmarshalled from the provided Json.
     */
    public static <T> T unmarshal(@NonNull Gson gson, Class<T> classz, @Nullable String json) {
        // Gson returns null when json is null and throws JsonSyntaxException when the text does
        // not fit the requested type; neither case is caught here.
        return gson.fromJson(json, classz);
    }

    /**
     * Unmarshal a json string to a specified class type using a specific GSON instance.
     *
     * @param gson  The Gson instance to unmarshal with.
     * @param typeToken The type of the desired return object T.
     * @param json  A Json string to attempt to unmarshal.
     * @param <T>   The type of the return object.
     * @return An object of type T unmarshalled from the provided Json.
     */
    public static <T> T unmarshal(@NonNull Gson gson, TypeToken<T> typeToken, @Nullable String json) {
        // getType() passes Gson the full generic Type captured by the token, which fromJson needs
        // in order to build typed collections.
        return gson.fromJson(json, typeToken.getType());
    }

    //private constructor to prevent instantiation
    private GsonUnmarshaller() {
    }
}
