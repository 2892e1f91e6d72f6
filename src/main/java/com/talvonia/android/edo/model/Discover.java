/*
 * A shared article in the 发现 list, filled by Gson from JSON keys that match the field names. end
 * marks a finished item, and the gain fields are kept as text for display. All fields are
 * read-only once parsed.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 发现: a shared article; lid is its id, sent back to page on from it.
 */
public class Discover {
    private int lid;
    private String imgUrl;
    private String date;
    private boolean end;
    private String title;
    private String mineGain;
    private String totalAll;
    private String shareGain;
    private String scanGain;
    private String clkUri;

    public int getLid() {
        return lid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDate() {
        return date;
    }

    public boolean isEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getMineGain() {
        return mineGain;
    }

    public String getTotalAll() {
        return totalAll;
    }

    public String getShareGain() {
        return shareGain;
    }

    public String getScanGain() {
        return scanGain;
    }

    public String getClkUri() {
        return clkUri;
    }

    /**
     * Never null: null or malformed JSON gives an empty list.
     */
    public static ArrayList<Discover> parseJsonArray(String json) {
        // Gson returns null for null or empty input, and a malformed array throws. Both cases fall
        // through to the empty list.
        ArrayList<Discover> lists = null;
        try {
            Type type = new TypeToken<ArrayList<Discover>>() {
            }.getType();
            lists = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list, never null, so "no data" and "bad data" look alike to callers.
        return lists == null ? new ArrayList<Discover>() : lists;
    }
}
