/*
 * Gives the digest as text; on any failure, including a null input, it returns an empty string.
 */
package com.talvonia.android.edo.util;

import java.security.MessageDigest;

public class MD5Util
{
    // lower-case hex MD5 of the UTF-8 bytes
    public static String MD5(String str)
    {
        StringBuilder builder = new StringBuilder();
        try
        {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // & 0xFF turns negative bytes into 0..255 so each prints as exactly two digits, for
            // example -1 as ff.
            for(byte b : hash)
                builder.append(String.format("%02x", b & 0xFF));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
