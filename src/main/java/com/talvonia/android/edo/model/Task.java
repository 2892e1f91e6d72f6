/*
 * A task in the 任务 list, filled by Gson from JSON keys that match the field names. js holds a
 * string handed to whoever opens the task. state and stateID have setters so the list can show
 * progress without reloading.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 任务; stateID 0 open, 1 in progress, 2 earned.
 */
public class Task {
    /**
     * Gson fills id, but the class offers no getter for it.
     */
    private int id;
    private String imgUrl;
    private String title;
    private String content;
    private int coins;
    private String state;
    private int stateID;
    private String clkUri;
    private String js;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCoins() {
        return coins;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getStateID() {
        return stateID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

    public String getClkUri() {
        return clkUri;
    }

    public String getJs() {
        return js;
    }

    /**
     * Never null: null or malformed JSON gives an empty list.
     */
    public static ArrayList<Task> parseJsonArray(String json) {
        // Gson returns null for null or empty input, and a malformed array throws. Both cases end
        // up as an empty list below.
        ArrayList<Task> lists = null;
        try {
            Type type = new TypeToken<ArrayList<Task>>() {
            }.getType();
            lists = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists == null ? new ArrayList<Task>() : lists;
    }
}
