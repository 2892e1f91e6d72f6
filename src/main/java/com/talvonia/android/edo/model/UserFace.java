package com.talvonia.android.edo.model;

import android.graphics.Bitmap;

/**
 * The user's avatar: the picture and the file it was read from.
 */
public class UserFace {
    private Bitmap bitmap;
    private String path;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
