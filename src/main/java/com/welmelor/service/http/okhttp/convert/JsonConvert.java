package com.welmelor.service.http.okhttp.convert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions. fromJson returns null for a null or empty string, so an unset cache value
 * reads as null.
 */
public class JsonConvert {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) return null;
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) return null;
        return gson.fromJson(json, type);
    }
}
