/*
 * A prize entry in the user's 聚宝盆 list, filled by Gson from a JSON array that matches the field
 * names. Only state and stateID have setters, so the UI can change an entry's status in place
 * after an action.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 聚宝盆: a prize of the user; stateID 0..3 as MyCornucopiaActivity shows them.
 */
public class Cornucopia {
    private int id;
    private String imgUrl;
    private String title;
    private int number;
    private String content1;
    private String content2;
    private String state;
    private int stateID;
    private String wlNo;
    private String clkUri;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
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

    public String getWlNo() {
        return wlNo;
    }

    public String getClkUri() {
        return clkUri;
    }

    /**
     * Never null: null or malformed JSON gives an empty list.
     */
    public static ArrayList<Cornucopia> parseJsonArray(String json) {
        // Gson gives null for null or empty input, and a parse error is caught here. Both cases
        // end in the empty list below.
        ArrayList<Cornucopia> lists = null;
        try {
            Type type = new TypeToken<ArrayList<Cornucopia>>() {
            }.getType();
            lists = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers can iterate the result without a null check. Example: parseJsonArray("[]") and
        // parseJsonArray("oops") both return an empty ArrayList.
        return lists == null ? new ArrayList<Cornucopia>() : lists;
    }
}
