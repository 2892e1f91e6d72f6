package com.talvonia.android.edo.util;

public class ArrayUtils
{
    // bytes start..end-1, with end clamped to the length
    public static byte[] subarray(byte[] array, int start, int end)
    {
        start = Math.max(start, 0);
        end = Math.min(end, array.length);
        byte[] sub = new byte[Math.max(end - start, 0)];
        System.arraycopy(array, start, sub, 0, sub.length);
        return sub;
    }
}
