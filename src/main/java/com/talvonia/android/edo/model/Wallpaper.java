/*
 * Holds one wallpaper ad record and converts lists of them to and from JSON with Gson, which maps
 * fields by their names, so renaming a field changes its JSON key. The DAO-aware parse stamps
 * every decoded item with the caller's phone and drops each one whose id the DAO already holds for
 * that phone; the plain parse only decodes. Both parse methods return an empty list instead of
 * null when the JSON decodes to nothing or any exception is thrown, and toJsonArray writes the
 * same array shape back out.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvonia.android.edo.db.dao.WallpaperDao;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 壁纸广告
 */
public class Wallpaper implements Serializable {
    private int id;// 广告id
    /**
     * The class has a no-argument constructor, so Gson runs this initializer and keeps "" when the
     * JSON has no phone key; the DAO-aware parse overwrites it anyway.
     */
    private String phone = "";
    private String path;
    private int money;// 广告分成（金币数）
    private String startTime; // 广告开始时间
    private String endTime; // 广告结束时间
    private String ugPath; // 升级包地址
    /**
     * CountTimeBroadcast multiplies this by 60 * 60 * 1000, so it is read as hours: a value of 2
     * becomes 7,200,000 ms.
     */
    private int useTime;
    private int count;
    private int useCount;
    private String adBrand;
    private String adDetail;
    private String telephone;
    private int footPrint;// 广告消耗的流量
    private String setTime;// 设置某个广告为当前广告的时间

    /**
     * Passed together with path to SharePreferenceUtil.setAdUsing when this ad becomes the current
     * one.
     */
    private String color1; // RGB色值

    /**
     * Like phone, it stays "" when the JSON lacks the key.
     */
    private String autoLink = "";// 是否需要自动跳转, 指点击后是否直接进入网站

    private int flag;// 用于表示是否关闭充电视图
    private int prepare;// 是否提前准备广告
    private int clkCount;// 点击次数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUgPath() {
        return ugPath;
    }

    public void setUgPath(String ugPath) {
        this.ugPath = ugPath;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public int getCount() {
        return count;
    }

    public int getUseCount() {
        return useCount;
    }

    public String getAdBrand() {
        return adBrand;
    }

    public void setAdBrand(String adBrand) {
        this.adBrand = adBrand;
    }

    public String getAdDetail() {
        return adDetail;
    }

    public void setAdDetail(String adDetail) {
        this.adDetail = adDetail;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAutoLink() {
        return autoLink;
    }

    public void setAutoLink(String autoLink) {
        this.autoLink = autoLink;
    }

    public int getFootPrint() {
        return footPrint;
    }

    public String getSetTime() {
        return setTime;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getPrepare() {
        return prepare;
    }

    public void setPrepare(int prepare) {
        this.prepare = prepare;
    }

    public int getClkCount() {
        return clkCount;
    }

    public void setClkCount(int clkCount) {
        this.clkCount = clkCount;
    }

    /**
     * 解析json数组，并去掉数据库中已存在的广告
     */
    public static ArrayList<Wallpaper> parseJsonArray(WallpaperDao wallpapers,
                                                      String phone, String json) {
        // Starts as null so that the catch block and the null check below both have one variable
        // to replace with an empty list.
        ArrayList<Wallpaper> as = null;
        try {
            Type listType = new TypeToken<ArrayList<Wallpaper>>() {
            }.getType();
            as = new Gson().fromJson(json, listType);
            // Gson returns null for empty or null input, so this keeps the method from returning
            // null.
            if (as == null) {
                as = new ArrayList<Wallpaper>();
            } else {
                // An explicit Iterator is used so that i.remove() can drop items mid-loop;
                // removing through the list inside a for-each loop would throw
                // ConcurrentModificationException.
                for (Iterator<Wallpaper> i = as.iterator(); i.hasNext(); ) {
                    Wallpaper item = i.next();
                    item.setPhone(phone);
                    // One DAO query per decoded item; an ad already stored for this phone is
                    // removed, so only new ads reach the caller.
                    if (wallpapers.isColumnExist(phone, item.getId())) {
                        i.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the DAO partway through the loop, discards the items
            // already processed and yields an empty list.
            e.printStackTrace();
            as = new ArrayList<Wallpaper>();
        }
        return as;
    }

    /**
     * Same decoding as the method above, but the items keep whatever phone the JSON carried and no
     * database filtering takes place.
     */
    public static ArrayList<Wallpaper> parseJsonArray(String json) {
        ArrayList<Wallpaper> as = null;
        try {
            Type listType = new TypeToken<ArrayList<Wallpaper>>() {
            }.getType();
            as = new Gson().fromJson(json, listType);
            if (as == null) {
                as = new ArrayList<Wallpaper>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            as = new ArrayList<Wallpaper>();
        }
        return as;
    }

    public static String toJsonArray(List<Wallpaper> wallpapers) {
        // Gson writes "null" for a null list and leaves null fields out, and
        // parseJsonArray(String) reads the result back.
        return new Gson().toJson(wallpapers);
    }
}
