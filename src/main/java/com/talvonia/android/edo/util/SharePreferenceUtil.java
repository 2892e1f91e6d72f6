/*
 * Wraps one private preferences file with a typed getter and setter per key. Single values go
 * through put, which picks the editor method by runtime type and applies in the background.
 * Grouped writes such as the ad selection, the face and the login session use one editor so their
 * keys change together, and they commit where the caller gets a success flag. Time checks compare
 * stored millisecond stamps with the current clock against one-hour intervals.
 */
package com.talvonia.android.edo.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings and session, one key per value. getLockScreen() == true means the lock screen is OFF;
 * sel_img_id -2 means no ad is selected.
 */
public class SharePreferenceUtil
{
    /**
     * One hour in milliseconds: the oldest cached weather that isUpdateWeather accepts.
     */
    private static final long WEATHER_INTERVAL = 60 * 60 * 1000L;
    /**
     * One hour in milliseconds between ad fetches, checked by canGetAd.
     */
    private static final long GET_AD_INTERVAL = 60 * 60 * 1000L;
    /**
     * The keys that clearUserSession removes; the server address, settings, counters and ad keys
     * survive a logout.
     */
    private static final String[] SESSION_KEYS = {"mobile", "uid", "pwd", "nick", "face", "local_face", "invite_code", "city_tag", "validate"};

    private final SharedPreferences sp;

    private SharePreferenceUtil(Context context)
    {
        // Because it uses the application context, the instance holds no reference to the calling
        // activity.
        sp = context.getApplicationContext().getSharedPreferences("talvonia_prefs", Context.MODE_PRIVATE);
    }

    // cheap: the system keeps one SharedPreferences per name
    public static SharePreferenceUtil getInstance(Context context)
    {
        return new SharePreferenceUtil(context);
    }

    private String str(String key, String def)
    {
        return sp.getString(key, def);
    }

    private void put(String key, Object value)
    {
        SharedPreferences.Editor editor = sp.edit();
        // Only Boolean, Integer, Long and String values are handled; anything else fails the
        // String cast, and a null goes to putString, which removes the key.
        if(value instanceof Boolean)
            editor.putBoolean(key, (Boolean)value);
        else if(value instanceof Integer)
            editor.putInt(key, (Integer)value);
        else if(value instanceof Long)
            editor.putLong(key, (Long)value);
        else
            editor.putString(key, (String)value);
        // apply writes in the background and returns nothing, so callers of put cannot learn of a
        // failed write.
        editor.apply();
    }

    private void increase(String key)
    {
        // Read, then write: a count of 3 becomes 4, starting from 0 when the key is missing.
        put(key, sp.getInt(key, 0) + 1);
    }

    /**
     * Default false, so with nothing stored the lock screen counts as on.
     */
    public boolean getLockScreen() { return sp.getBoolean("lock_screen", false); }
    public void setLockScreen(boolean off) { put("lock_screen", off); }

    public String getMobile() { return str("mobile", ""); }
    public String getUserId() { return str("uid", ""); }
    public String getPwd() { return str("pwd", ""); }
    public void setPwd(String pwd) { put("pwd", pwd); }
    public String getNick() { return str("nick", ""); }
    public void setNick(String nick) { put("nick", nick); }
    // before any login: the logged-out server address that MainActivity also uses after a logout
    public String getServerUrl() { return str("ser_url", "http://u0.server.example"); }
    public void setServerUrl(String url) { put("ser_url", url); }
    public String getInviteCode() { return str("invite_code", ""); }
    public String getCityTag() { return str("city_tag", ""); }
    public String getUserFace() { return str("face", ""); }
    /**
     * Null, not an empty string, when no local copy of the face is stored.
     */
    public String getLocalFace() { return str("local_face", null); }
    public void setLocalFace(String path) { put("local_face", path); }
    public boolean isValidate() { return sp.getBoolean("validate", false); }
    public void setValidate() { put("validate", true); }
    public int getWalletBg() { return sp.getInt("wallet_bg", 0); }
    public void setWalletBg(int bg) { put("wallet_bg", bg); }

    public void setFace(String url, String localPath)
    {
        // The URL and the local path change in one edit, so readers never see one without the
        // other.
        sp.edit().putString("face", url).putString("local_face", localPath).apply();
    }

    /**
     * The key is spelled volice, and stored values are only found under that spelling.
     */
    public boolean getVoice() { return sp.getBoolean("volice", true); }
    public void setVoice(boolean on) { put("volice", on); }
    public boolean getStatusBar() { return sp.getBoolean("status_bar", false); }
    public void setStatusBar(boolean on) { put("status_bar", on); }
    public boolean getPreventKill() { return sp.getBoolean("prevent_kill", false); }
    public void setPreventKill(boolean on) { put("prevent_kill", on); }
    public boolean getReceivePush() { return sp.getBoolean("receive_push", true); }
    public void setReceivePush(boolean on) { put("receive_push", on); }
    public boolean isSmartFlowEnabled() { return sp.getBoolean("smart_flow", false); }
    public void setSmartFlowEnabled(boolean on) { put("smart_flow", on); }

    /**
     * Default -2, the no-ad value that clearAdUsed also writes.
     */
    public int getSelImgId() { return sp.getInt("sel_img_id", -2); }
    public long getUseTime() { return sp.getLong("use_time", 0); }
    public void setUseTime(long ms) { put("use_time", ms); }
    public String getPhotoImg() { return str("photo_img", null); }
    public String getLockColor() { return str("lock_color", null); }
    public String getAdSetTime() { return str("ad_set_time", null); }
    public void setAdSetTime(String time) { put("ad_set_time", time); }

    /**
     * Makes adId the running ad; a null setTime keeps the stored ad_set_time.
     */
    public boolean setAdUsing(int adId, long useTime, String setTime, String color1, String path)
    {
        SharedPreferences.Editor editor = sp.edit().putInt("sel_img_id", adId).putLong("use_time", useTime)
                .putString("lock_color", color1).putString("photo_img", path);
        if(setTime != null)
            editor.putString("ad_set_time", setTime);
        // commit writes synchronously and returns whether the file was saved.
        return editor.commit();
    }

    public void clearAdUsed()
    {
        // Resets the selection and use time and removes the picture path and colour; ad_set_time
        // is kept.
        sp.edit().putInt("sel_img_id", -2).putLong("use_time", 0).remove("photo_img").remove("lock_color").apply();
    }

    public int getClickInfo() { return sp.getInt("click_info", 0); }
    public void setClickInfo() { increase("click_info"); }
    public int getClickShare() { return sp.getInt("click_share", 0); }
    public void setClickShare() { increase("click_share"); }
    public int getCallPhone() { return sp.getInt("call_phone", 0); }
    public void setCallPhone() { increase("call_phone"); }
    public int getClickUrl() { return sp.getInt("click_url", 0); }
    public void setClickUrl() { increase("click_url"); }
    public int getLockNum() { return sp.getInt("lock_num", 0); }
    public void addLockNum() { increase("lock_num"); }

    public void clearClick()
    {
        // Removes all five counters at once, so each getter reads 0 again.
        sp.edit().remove("click_info").remove("click_share").remove("call_phone").remove("click_url").remove("lock_num").apply();
    }

    public boolean canGetAd()
    {
        // Example: a fetch 30 minutes ago gives 1,800,000 ms, below 3,600,000, so the result is
        // false; a stored 0, as after clearGetAdTime, makes it true.
        return System.currentTimeMillis() - sp.getLong("last_get_ad_time", 0) >= GET_AD_INTERVAL;
    }

    public void setLastGetAdTime() { put("last_get_ad_time", System.currentTimeMillis()); }
    public void clearGetAdTime() { put("last_get_ad_time", 0L); }

    public String getLastMsg() { return str("last_msg", ""); }
    public void setLastMsg(String msg) { put("last_msg", msg); }
    public String getWelcomeUrl() { return str("welcome_url", ""); }
    public void setWelcomeUrl(String url) { put("welcome_url", url); }
    public String getWelcomePath() { return str("welcome_path", null); }
    public void setWelcomePath(String path) { put("welcome_path", path); }
    public String getCityCode() { return str("city_code", "101010100"); }
    public void setCityCode(String code) { put("city_code", code); }
    public String getCityName() { return str("city_name", "北京"); }
    public void setCityName(String name) { put("city_name", name); }
    public String getWeather() { return str("weather", ""); }

    public void setWeather(String weather)
    {
        // The time stamp goes into the same edit, so isUpdateWeather measures the cache's age from
        // this write.
        sp.edit().putString("weather", weather).putLong("weather_time", System.currentTimeMillis()).apply();
    }

    public boolean isUpdateWeather()
    {
        return StringUtils.isEmpty(getWeather()) || System.currentTimeMillis() - sp.getLong("weather_time", 0) >= WEATHER_INTERVAL;
    }

    /**
     * Stores the session from the login/register JSON (mobile, uid, nick, headPath, inviteCode, cityTag, validate).
     */
    public boolean saveUserSession(String json, String pwdMd5)
    {
        try
        {
            // Malformed json throws before anything is written, so the stored session stays as it
            // was.
            SharedPreferences.Editor editor = session(new JSONObject(json));
            editor.putString("pwd", pwdMd5);
            // The password is added on top of the shared fields, and the whole edit is committed.
            return editor.commit();
        }
        catch(JSONException e)
        {
            return false;
        }
    }

    public void saveUserInfo(String json)
    {
        try
        {
            // Writes the same fields as a login but leaves the stored password alone.
            session(new JSONObject(json)).apply();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    private SharedPreferences.Editor session(JSONObject o)
    {
        // Missing JSON keys become empty strings and validate becomes false, so older values are
        // overwritten rather than kept; headPath is stored under face.
        return sp.edit().putString("mobile", o.optString("mobile")).putString("uid", o.optString("uid"))
                .putString("nick", o.optString("nick")).putString("face", o.optString("headPath"))
                .putString("invite_code", o.optString("inviteCode")).putString("city_tag", o.optString("cityTag"))
                .putBoolean("validate", o.optBoolean("validate"));
    }

    public void clearUserSession()
    {
        SharedPreferences.Editor editor = sp.edit();
        for(String key : SESSION_KEYS)
            editor.remove(key);
        editor.commit();
    }

    /**
     * Logout: clears the session, switches the lock screen off and drops the running ad.
     */
    public void exit()
    {
        // The session removal is committed first; setLockScreen and clearAdUsed then apply their
        // changes in the background.
        clearUserSession();
        setLockScreen(true);
        clearAdUsed();
    }
}
