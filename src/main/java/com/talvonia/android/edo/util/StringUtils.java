/*
 * Validates and converts strings with static helpers that depend on nothing but the precompiled
 * patterns below. The emptiness tests treat null like "". The JSON and colour probes report
 * whether the parser throws. The regex validators reject null before matching. The remaining
 * helpers parse an int with a fallback, unwrap JSONP, cut text between markers and splice text
 * into a clamped range.
 */
package com.talvonia.android.edo.util;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class StringUtils
{
    /**
     * Anchored with + so the whole input must match and "" fails; without UNICODE_CHARACTER_CLASS,
     * \w covers only ASCII letters, digits and "_".
     */
    private static final Pattern NICK = Pattern.compile("^[\\u4e00-\\u9fa5\\w]+$");
    /**
     * \x21-\x7e is printable ASCII without the space, so "new pass" fails, as do "abc" (3) and 17
     * characters.
     */
    private static final Pattern PASS = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
    /**
     * A "1" and ten more digits: "13800000065" matches, "1380000" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(CharSequence str)
    {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str)
    {
        return !isEmpty(str);
    }

    // a JSON object
    public static boolean isJson(String str)
    {
        try
        {
            // Any exception from parsing, not only JSONException, ends in false below.
            new JSONObject(str);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public static boolean isJsonArray(String str)
    {
        try
        {
            new JSONArray(str);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    // true only for what Color.parseColor accepts
    public static boolean isColor(String str)
    {
        try
        {
            Color.parseColor(str);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    // Chinese characters, letters, digits and "_"
    public static boolean isNick(CharSequence nick)
    {
        return nick != null && NICK.matcher(nick).matches();
    }

    // 6 to 16 printable ASCII characters, no spaces
    public static boolean isPass(String pass)
    {
        return pass != null && PASS.matcher(pass).matches();
    }

    // 11-digit mobile number
    public static boolean isPhone(String phone)
    {
        // Only the match trims, so " 13800000065 " passes while the caller still holds the padded
        // text.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isUrl(String url)
    {
        return url != null && URL.matcher(url.trim()).matches();
    }

    public static int toInt(String str, int def)
    {
        try
        {
            // A null str throws inside the try and gives def; so do "4.2" and values beyond int
            // range, while " 42 " gives 42.
            return Integer.parseInt(str.trim());
        }
        catch(Exception e)
        {
            return def;
        }
    }

    // strips a JSONP wrapper such as renderData({...}); other text is returned as it is
    public static String toJson(String jsonp)
    {
        if(jsonp == null)
            return null;
        int start = jsonp.indexOf('(');
        int end = jsonp.lastIndexOf(')');
        // Uses the first "(" and the last ")", so parentheses inside the payload survive:
        // "cb({\"a\":\"(x)\"});" gives {"a":"(x)"}.
        return start >= 0 && end > start ? jsonp.substring(start + 1, end) : jsonp;
    }

    // the text between the first begin and the following end marker, or "" when one is missing
    public static String getMiddleString(String str, String begin, String end)
    {
        int start = str.indexOf(begin);
        // The end marker is searched only after the whole begin marker; ("a[b]c[d]", "[", "]")
        // gives "b". All three arguments must be non-null.
        int stop = start < 0 ? -1 : str.indexOf(end, start + begin.length());
        return stop < 0 ? "" : str.substring(start + begin.length(), stop);
    }

    // replaces the characters start..end (clamped) with overlay
    public static String overlay(String str, String overlay, int start, int end)
    {
        if(str == null)
            return null;
        int len = str.length();
        start = Math.max(0, Math.min(start, len));
        end = Math.max(0, Math.min(end, len));
        // Both bounds are clamped to 0..len first, then put in order: overlay("abcdef", "**", 4,
        // 1) becomes 1..4 and returns "a**ef".
        if(start > end)
        {
            int temp = start;
            start = end;
            end = temp;
        }
        return str.substring(0, start) + (overlay == null ? "" : overlay) + str.substring(end);
    }
}
