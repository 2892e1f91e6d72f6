/*
 * Exposes the signed-in user's stored profile. Each static method reads SharePreferenceUtil for
 * the given context. getUser copies the mobile, face, local face, validation flag, nick and wallet
 * background into a new User. The other static methods return single values directly without
 * building a User. A User is a snapshot: later preference changes do not reach it, and its setters
 * only change its own fields.
 */
package com.talvonia.android.edo.model;

import android.content.Context;

import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;

public class User {
    private String mobile, nick, face, localFace;
    private boolean validate;
    private int bg;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getLocalFace() {
        return localFace;
    }

    public void setLocalFace(String localFace) {
        this.localFace = localFace;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public static User getUser(Context context) {
        SharePreferenceUtil preferenceUtil = SharePreferenceUtil.getInstance(context);
        // Creates a fresh object on each call, so two calls give independent copies.
        User user = new User();
        user.setMobile(preferenceUtil.getMobile());
        user.setFace(preferenceUtil.getUserFace());
        user.setLocalFace(preferenceUtil.getLocalFace());
        user.setValidate(preferenceUtil.isValidate());
        user.setNick(preferenceUtil.getNick());
        user.setBg(preferenceUtil.getWalletBg());
        return user;
    }

    /**
     * Login here means only that StringUtils.isEmpty does not reject the stored mobile; no user id
     * or password is checked.
     */
    public static boolean isLogin(Context context) {
        SharePreferenceUtil preferenceUtil = SharePreferenceUtil.getInstance(context);
        return !StringUtils.isEmpty(preferenceUtil.getMobile());
    }

    /**
     * 是否验证手机
     */
    public static boolean isValidateMobile(Context context) {
        return SharePreferenceUtil.getInstance(context).isValidate();
    }

    public static String getMobile(Context context) {
        return SharePreferenceUtil.getInstance(context).getMobile();
    }

    /**
     * The uid, password, server URL, invite code and city tag are not copied by getUser, so they
     * are available only through these single-value calls.
     */
    public static String getUid(Context context) {
        return SharePreferenceUtil.getInstance(context).getUserId();
    }

    public static String getPwd(Context context) {
        return SharePreferenceUtil.getInstance(context).getPwd();
    }

    public static String getNick(Context context) {
        return SharePreferenceUtil.getInstance(context).getNick();
    }

    public static String getSerUrl(Context context) {
        return SharePreferenceUtil.getInstance(context).getServerUrl();
    }

    public static String getInviteCode(Context context) {
        return SharePreferenceUtil.getInstance(context).getInviteCode();
    }

    public static String getCityTag(Context context) {
        return SharePreferenceUtil.getInstance(context).getCityTag();
    }
}
