/*
 * Only a Boolean true counts; null and other types give false.
 */
package com.talvonia.android.edo.util;

public class TagUtil
{
    public static boolean isTrue(Object tag)
    {
        return Boolean.TRUE.equals(tag);
    }
}
