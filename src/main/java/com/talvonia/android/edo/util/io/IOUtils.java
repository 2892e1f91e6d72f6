/*
 * Closes streams and cursors without throwing, for finally blocks where the resource may be null
 * or already closed.
 */
package com.talvonia.android.edo.util.io;

import android.database.Cursor;

import java.io.Closeable;

public class IOUtils
{
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if(closeable != null)
                closeable.close();
        }
        catch(Exception e)
        {
        }
    }

    // Cursor is not Closeable before API 16
    public static void closeQuietly(Cursor cursor)
    {
        if(cursor != null && !cursor.isClosed())
            cursor.close();
    }
}
