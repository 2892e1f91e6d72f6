/*
 * Holds one app entry: its name, package, description, icon and download URLs, coin reward and
 * timing values, plus a mobile and an install flag that are set locally. parseJsonArray turns a
 * JSON array into these entries with Gson. It then stamps each entry with the given mobile and
 * with the result of a device install check for its package, overwriting any install value that
 * came from the JSON.
 */
package com.talvonia.android.edo.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvonia.android.edo.util.AndroidUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class APPModel implements Serializable {
    private int id;//	是	int	利益APPID
    private String packageName;//	否	String	应用包名
    private String appName;//	是	String	应用名
    private String detail;//	是	String	应用介绍
    private String iconUrl;//	是	String	应用图标Url
    private String downUrl;//	否	String	应用下载路径
    private int coins;//	否	int	使用应用可获得的虚拟币
    private int needTime;//	否	int	使用应用时间
    private int openTime;//	否	int	打开时间(时间戳)
    private boolean isInstall;
    /**
     * Filled by parseJsonArray from its mobile argument for every parsed entry.
     */
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getCoins() {
        return coins;
    }

    public String getDetail() {
        return detail;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public int getNeedTime() {
        return needTime;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

/**
 * Never returns null. The result is an empty list when Gson yields null, when parsing fails, or
 * when the per-entry loop throws.
 */
public static ArrayList<APPModel> parseJsonArray(Context context, String json,String mobile) {
    ArrayList<APPModel> lists = null;
    try {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds APPModel
        // objects rather than generic maps.
        Type type = new TypeToken< ArrayList< APPModel >>() {
        }.getType();
        lists = new Gson().fromJson(json, type);
        // Gson returns null for null or empty input, so that case maps to an empty list.
        if (lists == null) {
            lists = new ArrayList<>();
        } else {
            for (APPModel app : lists) {
                app.setMobile(mobile);
                // Makes one install check per entry, so a list of twenty apps means twenty
                // lookups.
                app.setInstall(AndroidUtils.checkInstall(context, app.getPackageName()));
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        lists = new ArrayList<>();
    }
    return lists;
}
}
