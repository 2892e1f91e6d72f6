/*
 * Holds a user's account data as parsed from JSON with Gson: phone and nickname, sex, wealth,
 * daily gain, ranking figures, unlock count, several wallet balances, record counts and a head
 * image path. Three fields map to JSON keys that differ from their Java names. Renaming those
 * fields leaves their JSON keys unchanged, while changing a key means editing the annotation.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    /**
     * Gson reads and writes this field under the key mobile, not phone.
     */
    @SerializedName("mobile")
    private String phone;
    //name
    @SerializedName("nick")
    private String nickname;
    private int sex;
    private int wealth;
    private int gainDay;
    private int ranking;
    private int range;
    private String beat;
    /**
     * Maps to the lowercase key unlocknum; a key spelled unlockNum would not fill this field.
     */
    @SerializedName("unlocknum")
    private int unlockNum;
    private int wmoney;//钱包
    private int amoney;//广告钱包
    private int pmoney;//普通广告钱包
    private int omoney;//优质广告钱包
    private int record;//钱包记录
    private int total;//广告记录
    private String headPath;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getWealth() {
        return wealth;
    }

    public void setWealth(int wealth) {
        this.wealth = wealth;
    }

    /**
     * gainDay has a setter but no getter.
     */
    public void setGainDay(int gainDay) {
        this.gainDay = gainDay;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getBeat() {
        return beat;
    }

    public void setBeat(String beat) {
        this.beat = beat;
    }

    public int getUnlockNum() {
        return unlockNum;
    }

    public void setUnlockNum(int unlockNum) {
        this.unlockNum = unlockNum;
    }

    public int getWmoney() {
        return wmoney;
    }

    public void setWmoney(int wmoney) {
        this.wmoney = wmoney;
    }

    public int getAmoney() {
        return amoney;
    }

    public void setAmoney(int amoney) {
        this.amoney = amoney;
    }

    public int getPmoney() {
        return pmoney;
    }

    public void setPmoney(int pmoney) {
        this.pmoney = pmoney;
    }

    public int getOmoney() {
        return omoney;
    }

    public void setOmoney(int omoney) {
        this.omoney = omoney;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    /**
     * Unlike the other models' parsers, this one has no fallback. Null or empty input returns
     * null, and malformed JSON makes Gson throw to the caller.
     */
    public static UserInfo parseJson(String json) {
        return new Gson().fromJson(json, UserInfo.class);
    }
}
