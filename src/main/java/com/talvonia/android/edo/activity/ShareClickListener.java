/*
 * Forwards a click on the view it is set on to the held WallpaperActivity's onShareClick; the
 * activity is kept for as long as the listener is.
 */
package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The wallpaper screen's share button.
 */
class ShareClickListener implements View.OnClickListener {

    private final WallpaperActivity activity;

    ShareClickListener(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onShareClick();
    }
}
