/*
 * Shows one app's icon, name, detail and coin reward from the APPModel extra, and drives a single
 * button through its states. When the app's package is installed the button opens it and posts a
 * daily sign-in; otherwise it starts one DownloadTask that streams the APK into the download
 * folder, shows percent progress on the button and hands the file to the system installer.
 * onResume resets the button label from the install state while no download runs. The sign-in
 * request is queued on TaskQueue under this activity, so onDestroy can cancel it together with the
 * download.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.ResponseBody;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.APPModel;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.AndroidUtils;
import com.talvonia.android.edo.util.StringUtils;
import com.talvonia.android.edo.util.SysIntentUtil;
import com.talvonia.android.edo.util.io.IOUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * One CPA app: shows it, downloads and installs it, then opens it. Opening it signs in for the
 * day (cpa/registration), which earns its coins and refreshes the app sign-in list.
 */
@EActivity(R.layout.act_download_app)
public class DownloadAppActivity extends SwipeBackBaseActivity {

    private static final String TAG = DownloadAppActivity.class.getSimpleName();

    @Extra("my_app")
    APPModel myApp;

    @ViewById(R.id.iv_app_icon)
    ImageView ivIcon;
    @ViewById(R.id.tv_app_name)
    TextView tvName;
    @ViewById(R.id.tv_app_detail)
    TextView tvDetail;
    @ViewById(R.id.tv_app_signin_gain)
    TextView tvGain;
    @ViewById(R.id.btn_download_app)
    Button btnDownload;

    private DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.app_sign_in);
    }

    @AfterViews
    void initViews() {
        ImageLoader.getInstance().displayImage(myApp.getIconUrl(), ivIcon);
        tvName.setText(myApp.getAppName());
        tvDetail.setText(myApp.getDetail());
        // gain_money is a format string, and the app's coin count fills its placeholder.
        tvGain.setText(String.format(getString(R.string.gain_money), myApp.getCoins()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the installer: the button follows the install state
        if (downloadTask == null) {
            btnDownload.setText(isInstalled() ? R.string.open_app : R.string.download_app);
        }
    }

    private boolean isInstalled() {
        // An empty package name counts as not installed, so such an app can only be downloaded,
        // never opened.
        return StringUtils.isNotEmpty(myApp.getPackageName()) && AndroidUtils.checkInstall(this, myApp.getPackageName());
    }

    @Click(R.id.btn_download_app)
    void onDownloadClick() {
        if (isInstalled()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(myApp.getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
            // The sign-in is posted even when the package has no launch intent.
            signin();
        } else if (downloadTask == null && UIHelper.checkSDCard(this)) {
            downloadTask = new DownloadTask();
            downloadTask.execute(myApp.getDownUrl());
        }
    }

    private void signin() {
        TaskQueue.getDefault().add(new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile", User.getMobile(DownloadAppActivity.this));
                params.put("pwd", User.getPwd(DownloadAppActivity.this));
                params.put("id", myApp.getId());
                return AppClient.post("https://api.example/cpa/registration", params);
            }
        }, new SimpleTaskCallback<String>() {
            @Override
            public void onTaskSuccess(String result, Bundle extras) {
                if (StringUtils.isJson(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Coins are credited only when state is "0", but the sign-in event is
                        // posted whatever the state; a reply that is not JSON does neither.
                        if ("0".equals(object.getString("state"))) {
                            UIHelper.sendIncomeAdd(getApplicationContext(), object.getInt("coins"));
                        }
                        EventBus.getDefault().post("app_signin_success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll is keyed by this activity, the same object passed when the sign-in was queued.
        TaskQueue.getDefault().cancelAll(this);
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            // The APK is named after the package, so downloading the same app again overwrites the
            // earlier file.
            File apk = new File(AndroidUtils.getDownloadDir(), myApp.getPackageName() + ".apk");
            ResponseBody body = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                body = AppClient.downLoadFile(params[0]);
                long size = body.contentLength();
                in = body.byteStream();
                out = new FileOutputStream(apk);
                byte[] buf = new byte[4096];
                long done = 0;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // A non-positive content length means the size is unknown, and no progress is
                    // published. Example: 1,048,576 bytes done of 4,194,304 gives 1048576 * 100 /
                    // 4194304 = 25. The product is formed in long, so large files do not overflow
                    // it.
                    if (size > 0) {
                        publishProgress((int) (done * 100 / size));
                    }
                }
                return apk;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including an I/O error mid-stream, yields null, which onPostExecute
                // reports as a failed download.
                return null;
            } finally {
                // The body, output and input are closed in every outcome, each quietly, so one
                // failing close does not skip the others.
                IOUtils.closeQuietly(body);
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            btnDownload.setText(String.format(getString(R.string.down_loading), values[0] + "%"));
        }

        @Override
        protected void onPostExecute(File apk) {
            // Cleared first so that onResume and the button can start another download after
            // either outcome.
            downloadTask = null;
            if (apk == null) {
                btnDownload.setText(R.string.download_app);
                UIHelper.showToast(DownloadAppActivity.this, getString(R.string.server_alexander));
            } else {
                btnDownload.setText(R.string.open_app);
                SysIntentUtil.install(DownloadAppActivity.this, apk);
            }
        }
    }
}
