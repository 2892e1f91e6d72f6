package com.talvonia.android.edo.model;

import com.google.gson.Gson;

/**
 * Answer of update.ashx: the newest version and the counts of new items per tab.
 */
public class UpdateInfo {
    private boolean update;
    private String verName;
    private String content;
    private String downUrl;
    private int bg;
    private int task;
    private int discover;
    private int exc;
    private String welUrl;

    public boolean isUpdate() {
        return update;
    }

    public String getVerName() {
        return verName;
    }

    public String getContent() {
        return content;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getBg() {
        return bg;
    }

    public int getTask() {
        return task;
    }

    public int getDiscover() {
        return discover;
    }

    public int getExc() {
        return exc;
    }

    /**
     * Never null: no welcome image gives "".
     */
    public String getWelUrl() {
        return welUrl == null ? "" : welUrl;
    }

    /**
     * Null for null, empty or malformed JSON.
     */
    public static UpdateInfo parseJson(String json) {
        try {
            return new Gson().fromJson(json, UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
