/*
 * Callback contract for one download: the start with its total length, progress counts, success
 * with a result object, or failure with an error.
 */
package com.talvonia.android.edo.http.downloader;

/**
 * Download Listener.
 */

public interface  I_HttpRespond {
    boolean isProgress();
    void onStart(long totalLength);
    void onLoading(long count, long current);
    void onSuccess(final Object file);
    void onFailure(Throwable error, int errorNo, String strMsg);
}
