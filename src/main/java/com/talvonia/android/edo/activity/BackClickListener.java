/*
 * Calls WallpaperActivity.onCloseClick for any click it receives, whichever view it is attached
 * to, ignoring the view passed in.
 */
package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The wallpaper screen's back button: closes it.
 */
class BackClickListener implements View.OnClickListener {

    private final WallpaperActivity activity;

    BackClickListener(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCloseClick();
    }
}
