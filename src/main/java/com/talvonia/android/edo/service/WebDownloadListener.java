package com.talvonia.android.edo.service;

import android.content.Context;
import android.webkit.DownloadListener;

import com.talvonia.android.edo.util.SysIntentUtil;

/**
 * Hands a file link of a web page (e.g. an .apk) to the system browser, which downloads it.
 */
public class WebDownloadListener implements DownloadListener {

    private Context mContext;

    public WebDownloadListener(Context context) {
        mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        SysIntentUtil.goWeb(mContext, url);
    }
}
