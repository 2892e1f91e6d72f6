/*
 * Shows one wallpaper, lets the user share its image, and on the support button downloads it into
 * the app image directory. The download first asks the server for permission with a form post. It
 * then streams the file in an AsyncTask that shows percent progress on the download button. Its
 * onPostExecute saves the wallpaper, may apply it through the shared settings, posts
 * "download_success" on EventBus and closes the screen. The download button instead queues a
 * separate callable on TaskQueue whose result goes to a callback. onDestroy cancels both kinds of
 * work, and resetDownloadButton restores the button after a failure.
 */
package com.talvonia.android.edo.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.ResponseBody;
import com.talvonia.android.edo.AppException;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.DateUtil;
import com.talvonia.android.edo.util.io.FileUtils;
import com.talvonia.android.edo.util.io.IOUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.NetworkUtils;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.ShareUtil;
import com.talvonia.android.edo.ui.MyToastView;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.service.CountTimeService_;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

/**
 * Screen for one wallpaper passed in as the "download_wallpaper" extra. A positive money value
 * marks a paid ad wallpaper, and zero or less a free one; that choice sets the button label and
 * whether the download is applied at once.
 */
@EActivity(R.layout.act_wallpaper)
public class WallpaperActivity extends SwipeBackBaseActivity {

    /**
     * Read from the intent extras before super.onCreate runs; every handler reads it without a
     * null check, so the screen needs this extra to be present.
     */
    @Extra("download_wallpaper")
    Wallpaper wallpaper;
    @ViewById(R.id.iv_ad_img)
    ImageView adImage;
    @ViewById(R.id.tv_ad_title)
    TextView adTitle;
    @ViewById(R.id.tv_ad_detail)
    TextView adDetail;
    @ViewById(R.id.tv_ad_download)
    Button downloadButton;
    @ViewById(R.id.iv_btn_ad_support)
    ImageButton supportButton;

    /**
     * Loaded in onCreate; only onPostExecute reads it, to decide whether and how the downloaded
     * wallpaper is applied.
     */
    private SharePreferenceUtil settings;
    /**
     * Holds the running download so onDestroy can cancel it; onPostExecute sets it back to null
     * once the task finishes.
     */
    private DownloadTask downloadTask;
    private static final String TAG = WallpaperActivity.class.getSimpleName();

    /**
     * Passed to the share helper on every share click.
     */
    UMSocialService shareService = UMServiceFactory.getUMSocialService(
            "com.umeng.share", RequestType.SOCIAL);

    /**
     * One callback instance receives the result of every queued download request from this
     * activity.
     */
    private final TaskCallback<String> callback = new DownloadResultCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass calls setContentView, so settings is ready before views are
        // bound or any click can arrive.
        settings = SharePreferenceUtil.getInstance(WallpaperActivity.this);
    }

    @AfterViews
    void bindViews() {
        // While loading, for an empty path and on failure, the default wallpaper drawable is
        // shown; images are cached on disk but not in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_wallpaper)
                .showImageForEmptyUri(R.drawable.defalut_wallpaper)
                .showImageOnFail(R.drawable.defalut_wallpaper)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        // At this point the path is the remote address, the same one doInBackground later
        // downloads from.
        ImageLoader.getInstance().displayImage(wallpaper.getPath(), adImage, options);
        // Title and detail are filled only when detail text exists; otherwise the layout's own
        // text stays.
        if (StringUtils.isNotEmpty(wallpaper.getAdDetail())) {
            adTitle.setText(wallpaper.getAdBrand());
            adDetail.setText(wallpaper.getAdDetail());
        }
        // Same money test as resetDownloadButton and onPostExecute: above zero means a paid
        // wallpaper, labelled with the money_unit_2 format string.
        if (wallpaper.getMoney() > 0) {
            downloadButton.setBackgroundResource(R.drawable.selector_ad_download);
            downloadButton.setText(String.format(getString(R.string.money_unit_2), wallpaper.getMoney()));
        } else {
            downloadButton.setBackgroundResource(R.drawable.selector_wallpaper_download);
            downloadButton.setText("下载");
        }
    }

    @Click(R.id.iv_btn_left_back)
    void onCloseClick() {
        // Closes through the base class's scroll-out finish instead of a plain finish.
        scrollToFinishActivity();
    }

    @Click(R.id.tv_ad_download)
    void onDownloadClick() {
        // The request is tied to this activity so that onDestroy can cancel it through
        // TaskQueue.
        TaskQueue.getDefault().add(createDownloadCallable(), callback, this);
    }

    @Click(R.id.iv_btn_ad_share)
    void onShareClick() {
        // Shares the bitmap adImage holds at the moment of the click, which is the placeholder if
        // the real image has not loaded yet.
        ShareUtil.shareToWeChatCircle(this, shareService, null, null, null, new UMImage(this,
                ((BitmapDrawable) adImage.getDrawable()).getBitmap()), null);
    }

    @Click(R.id.iv_btn_ad_support)
    void onSupportClick() {
        // An empty phone means no user: the screen closes and posts "open_drawer" on EventBus for
        // its subscribers.
        if (StringUtils.isEmpty(wallpaper.getPhone())) {
            UIHelper.showToast(WallpaperActivity.this, "请先注册或登录才能使用哦~");
            scrollToFinishActivity();
            EventBus.getDefault().post("open_drawer");
        }else if(UIHelper.checkNetWork(this)){
            downloadTask = new DownloadTask();
            downloadTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the TaskQueue work and the AsyncTask are cancelled here, so neither one writes
        // to views after the activity is gone.
        TaskQueue.getDefault().cancelAll(this);
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Each click builds a fresh callable tagged with this activity's TAG.
     */
    private Callable<String> createDownloadCallable() {
        return new DownloadCallable(WallpaperActivity.this, TAG);
    }

    /**
     * Restores the label that bindViews chose and re-enables the button that onPreExecute
     * disabled.
     */
    private void resetDownloadButton() {
        if (wallpaper.getMoney() > 0) {
            downloadButton.setText(String.format(getString(R.string.money_unit_2), wallpaper.getMoney()));
        } else {
            downloadButton.setText("下载");
        }
        downloadButton.setEnabled(true);
    }

    /**
     * Reports the download outcome to onPostExecute as a string. "" means a server or request
     * failure, "0" means the file could not be opened for writing, "-1" is a server refusal passed
     * straight through, and an absolute file path means success.
     */
    private final class DownloadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The disabled button blocks repeat taps, and "..." stays until the first progress
            // value arrives.
            downloadButton.setEnabled(false);
            downloadButton.setText("...");
        }

        @Override
        protected String doInBackground(Void... params) {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            ResponseBody input = null;
            // "" is returned on every path that does not return early, so it covers every failure
            // that is not handled explicitly.
            String result = "";
            String urlStr = wallpaper.getPath();
            // The request carries the user's phone, the wallpaper id and the current network type.
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("mobile", wallpaper.getPhone());
            maps.put("adid", wallpaper.getId());
            maps.put("nettype", NetworkUtils.getNetworkType(WallpaperActivity.this));
            String downloadAdApi = User.getSerUrl(WallpaperActivity.this) + "/api/ads/downloadad.ashx";
            try {
                // The server's reply decides the path: "0" allows the download, "-1" is passed on
                // unchanged, and any other reply falls through to "".
                String res = AppClient.post(downloadAdApi, maps);
                if ("0".equals(res)) {
                    try {
                        int count = 0;
                        // The file name comes from the URL, and FileOutputStream replaces any file
                        // of that name already in the image directory.
                        File file = new File(AndroidUtils.getImageDir(), FileUtils.getFileName(urlStr));
                        input = AppClient.downLoadFile(urlStr);
                        long length = input.contentLength();
                        // A length of zero or less means the body size is unknown or empty. The
                        // method returns "" here, which onPostExecute reports as a server error,
                        // and no file is created.
                        if (length <= 0) {
                            return result;
                        }
                        in = new BufferedInputStream(input.byteStream());
                        out = new BufferedOutputStream(new FileOutputStream(file));

                        // Progress is published only when the whole percent changes; with a
                        // 8192-byte file read in 4096-byte chunks, 50 and then 100 are sent.
                        byte[] buffer = new byte[4096];
                        int len;
                        int oldPrg = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            count += len;
                            // count * 100 is done in long, so large files do not overflow int.
                            // For example, 2048 bytes of a 8192-byte file gives 25.
                            int prg = (int) (count * 100L / length);
                            // oldPrg moves only when a new value is published, so repeated
                            // percents are skipped.
                            int newPrg = oldPrg;
                            // Values above 100 are dropped, which happens when more bytes arrive
                            // than the declared length.
                            if (prg != oldPrg && prg <= 100) {
                                newPrg = prg;
                                publishProgress(prg);
                            }
                            oldPrg = newPrg;
                        }
                        // Flushes before returning the path; the finally block still closes the
                        // streams.
                        out.flush();
                        return file.getAbsolutePath();
                    } catch (Exception e) {
                        // Only a file that cannot be opened maps to "0"; any other exception falls
                        // out to the final return of "".
                        if (e instanceof FileNotFoundException) {
                            return "0";
                        }
                    } finally {
                        // Closes the response body and both streams on every outcome, including
                        // the early return for an unknown length.
                        IOUtils.closeQuietly(input);
                        IOUtils.closeQuietly(out);
                        IOUtils.closeQuietly(in);
                    }
                } else if ("-1".equals(res)) {
                    return "-1";
                }
            } catch (AppException e) {
                // Request failures from AppClient end here and produce "".
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared so onDestroy does not cancel a task that has already finished.
            downloadTask = null;
            if ("".equals(result)) {
                UIHelper.showToast(WallpaperActivity.this, getString(R.string.server_alexander));
                resetDownloadButton();
            } else if ("0".equals(result)) {
                UIHelper.showToast(WallpaperActivity.this, getString(R.string.cannot_stored));
                resetDownloadButton();
            } else if (result.startsWith(AndroidUtils.getImageDirPath())) {
                // From here on the path points at the local file, and that local path is what gets
                // saved to the database.
                wallpaper.setPath(result);
                DBDaoFactory.getWallpaperDao(WallpaperActivity.this).save(wallpaper);
                if (wallpaper.getMoney() > 0) {
                    // A paid wallpaper is applied only when nothing is locked and no countdown is
                    // running. The boolean returned by setAdUsing also gates the dialog and the
                    // countdown service. useTime is in hours, so 2 hours becomes 7,200,000 ms.
                    if (!settings.getLockScreen()
                            && settings.getUseTime() == 0
                            && settings.setAdUsing(wallpaper.getId(), wallpaper.getUseTime() * 60 * 60 * 1000L, DateUtil.ParseDateToString(new Date(System.currentTimeMillis())), wallpaper.getColor1(), result)) {
                        MyToastView.makeText(WallpaperActivity.this,
                                R.layout.warn_toast_dialog,
                                getString(R.string.set_success),
                                true).show();
                        //开启倒计时服务
                        CountTimeService_.intent(WallpaperActivity.this).start();
                    }
                } else {
                    // A free wallpaper is applied, with zero use time and an empty date, only when
                    // getSelImgId returns -2.
                    if (settings.getSelImgId() == -2) {
                        settings.setAdUsing(wallpaper.getId(), 0L, "", wallpaper.getColor1(), result);
                    }
                }
                // Posted after both the paid and the free branch; the screen then closes.
                EventBus.getDefault().post("download_success");
                scrollToFinishActivity();
            } else {
                // Any other result, including "-1", shows the same server message as "".
                UIHelper.showToast(WallpaperActivity.this, getString(R.string.server_alexander));
                resetDownloadButton();
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percent published from doInBackground.
            downloadButton.setText(values[0] + "%");
        }

    }
}
