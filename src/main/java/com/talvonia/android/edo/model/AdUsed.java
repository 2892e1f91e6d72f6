/*
 * Carries one ad usage record: user id, mobile, password, ad id, start and end time strings, and
 * counters for opens, locks, shares, calls and clicks. The static helpers serialize one record or
 * a list of them to JSON with a default Gson. That writes every non-null field, pwd included, and
 * always writes the primitive counters and ids, even when they are zero.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;

import java.util.List;

public class AdUsed {
    private String uid;
    private String mobile;
    private int adid;
    private String settime;
    private String endtime;
    private int opennum;
    private int locknum;
    private int sharenum;
    private int callnum;
    private int clknum;
    private String pwd;
    /**
     * Has a setter but no getter, so id leaves this object only through serialization.
     */
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public String getSettime() {
        return settime;
    }

    public void setSettime(String settime) {
        this.settime = settime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getOpennum() {
        return opennum;
    }

    public void setOpennum(int opennum) {
        this.opennum = opennum;
    }

    public int getLocknum() {
        return locknum;
    }

    public void setLocknum(int locknum) {
        this.locknum = locknum;
    }

    public int getSharenum() {
        return sharenum;
    }

    public void setSharenum(int sharenum) {
        this.sharenum = sharenum;
    }

    public int getCallnum() {
        return callnum;
    }

    public void setCallnum(int callnum) {
        this.callnum = callnum;
    }

    public int getClknum() {
        return clknum;
    }

    public void setClknum(int clknum) {
        this.clknum = clknum;
    }

    /**
     * A null list gives the JSON text null, and an empty list gives an empty array.
     */
    public static String toJsonArray(List< AdUsed > lists) {
        return new Gson().toJson(lists);
    }

    /**
     * Builds a new Gson instance on each call.
     */
    public static String toJson(AdUsed adUsed) {
        return new Gson().toJson(adUsed);
    }
}
