package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The wallpaper screen's support button: downloads and applies the wallpaper.
 */
class SupportClickListener implements View.OnClickListener {

    private final WallpaperActivity activity;

    SupportClickListener(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onSupportClick();
    }
}
