package com.talvonia.android.edo.activity;

import com.talvonia.android.edo.task.TaskCallable;

/**
 * The download request of the wallpaper screen's download button: it answers the account the
 * wallpaper is for, and DownloadResultCallback then runs the same download as the support button.
 */
class DownloadCallable extends TaskCallable<String> {

    private final WallpaperActivity activity;

    DownloadCallable(WallpaperActivity activity, String tag) {
        super(tag);
        this.activity = activity;
    }

    @Override
    public String call() {
        return activity.wallpaper.getPhone();
    }
}
