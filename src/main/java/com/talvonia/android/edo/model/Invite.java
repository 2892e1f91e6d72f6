/*
 * Holds the invitation reward figures price, gain, num and fgain, parsed from JSON.
 */
package com.talvonia.android.edo.model;

import com.google.gson.Gson;

public class Invite {

    /**
     * gain : 10
     * fgain : 19
     * num : 1
     * price : 1
     */
    private int price;
    private int gain;
    private int num;
    private int fgain;

    public int getPrice() {
        return price;
    }

    public int getGain() {
        return gain;
    }

    public int getNum() {
        return num;
    }

    public int getFgain() {
        return fgain;
    }

    /**
     * Never returns null. Null or empty input, or any parse error, gives an Invite with every
     * field zero, and a parse error also prints its stack trace.
     */
    public static Invite parseJson(String json) {
        Invite invite = null;
        try {
            invite = new Gson().fromJson(json, Invite.class);
            if (invite == null) {
                invite = new Invite();
            }
        } catch (Exception e) {
            e.printStackTrace();
            invite = new Invite();
        }
        return invite;
    }
}
