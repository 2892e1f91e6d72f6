package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.task.SimpleTaskCallback;

/**
 * Answer of DownloadCallable: starts the wallpaper download (login and network are checked there).
 */
class DownloadResultCallback extends SimpleTaskCallback<String> {

    private final WallpaperActivity activity;

    DownloadResultCallback(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskSuccess(String result, Bundle extras) {
        activity.onSupportClick();
    }
}
