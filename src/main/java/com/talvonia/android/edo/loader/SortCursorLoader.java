package com.talvonia.android.edo.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader whose cursor is a SortCursor (rows sorted by the pinyin of the names).
 */
public class SortCursorLoader extends CursorLoader {

    public SortCursorLoader(Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        return cursor == null ? null : new SortCursor(cursor);
    }
}
