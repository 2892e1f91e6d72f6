/*
 * Forwards every click on its view to WallpaperActivity.onDownloadClick, using the activity it was
 * built with.
 */
package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The wallpaper screen's download button.
 */
class DownloadClickListener implements View.OnClickListener {

    private final WallpaperActivity activity;

    DownloadClickListener(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onDownloadClick();
    }
}
