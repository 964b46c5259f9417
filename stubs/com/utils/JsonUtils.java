// Stand-in for the maker's JSON utility (JsonUtils), which is not served; only the members the app calls.
package com.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {

    /**
     * Parses json into classOfT with Gson; null when the text does not parse.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
