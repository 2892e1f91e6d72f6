/*
 * One row of a ranking list, with position, a rich value, name and image URL, parsed from a JSON
 * array with Gson.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RichList {

    /**
     * no :
     * rich : 10
     * imgUrl :
     */
    private int no;
    private int rich;
    private String name;
    private String imgUrl;

    public int getNo() {
        return no;
    }

    public int getRich() {
        return rich;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Always returns a list. A null result from Gson, as for null or empty input, and any parse
     * exception both give an empty list.
     */
    public static ArrayList< RichList > parseJsonArray(String json) {
        ArrayList< RichList > lists = null;
        try {
            // The TypeToken captures ArrayList of RichList, so Gson builds typed entries.
            Type type = new TypeToken< ArrayList< RichList >>() {
            }.getType();
            lists = new Gson().fromJson(json, type);
            if (lists == null) {
                lists = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            lists = new ArrayList<>();
        }
        return lists;
    }
}
