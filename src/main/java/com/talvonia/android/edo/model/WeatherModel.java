/*
 * Decodes a JSON array of weather entries, each holding an info object with day and night string
 * lists. Unlike Wallpaper, a failure or empty input returns null, so callers must check for null.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 天气
 */
public class WeatherModel {
    public WeatherInfo info;

    public static ArrayList<WeatherModel> parseJsonArray(String json) {
        ArrayList<WeatherModel> as = null;
        try {
            Type listType = new TypeToken<ArrayList<WeatherModel>>() {
            }.getType();
            as = new Gson().fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
            as = null;
        }
        return as;
    }

    public static class WeatherInfo {
        public List<String> day;
        public List<String> night;
    }
}
