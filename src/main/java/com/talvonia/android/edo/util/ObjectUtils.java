/*
 * Converts any object to an int through its string form, defaulting to zero.
 */
package com.talvonia.android.edo.util;

public class ObjectUtils
{
    public static int toInt(Object obj)
    {
        return obj != null ? StringUtils.toInt(obj.toString(), 0) : 0;
    }
}
