/*
 * Runs a download on a background task and reports the outcome to a listener. urlDownload passes
 * the URL to a FileDownloadTask. Its doInBackground runs the shared downloader, creating a
 * FileDownLoader if none exists, and returns either that loader or a caught RuntimeException.
 * onPostExecute then turns this into onSuccess or onFailure. The downloader field is shared by
 * every task and by exit and getExit, so those calls act on whichever loader was passed in or
 * created first.
 */
package com.talvonia.android.edo.http.downloader;

import android.content.Context;

import com.talvonia.android.edo.task.FastTaskExecutor;

import java.io.File;

/**
 * Start Download.
 */
public class StartDownload {
    private Context context;
    private int downThreadCount;//线程数
    /**
     * Created on the first task run when null, then reused by later tasks and by exit and getExit.
     */
    private I_FileLoader downloader;

    /**
     * @param count        thread count
     */
    public StartDownload(Context context, I_FileLoader i_fileLoader, int count) {
        super();
        this.context = context;
        this.downloader = i_fileLoader;
        this.downThreadCount = count;
    }

    public void urlDownload(final String filePath, File saveDir, final I_HttpRespond respond) {
        urlDownload(filePath, saveDir, true, respond);
    }

    private void urlDownload(final String filePath, final File saveDir, boolean isManyThread, final I_HttpRespond respond) {
        if (isManyThread) {//多线程下载
            // When isManyThread is false, no task starts and respond receives no callback.
            new FileDownloadTask(saveDir, respond).execute(filePath);
        }
    }


    private class FileDownloadTask extends FastTaskExecutor<Object, Object, Object> {
        private File saveDir;
        private I_HttpRespond respond;

        public FileDownloadTask(File dir, I_HttpRespond respond) {
            this.saveDir = dir;
            this.respond = respond;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            try {
                if (null == downloader) {
                    // params[0] is the URL string given to execute. saveDir comes from the task,
                    // and the context and thread count come from the outer instance.
                    downloader = new FileDownLoader(context, params[0].toString(), saveDir, downThreadCount);
                }
                downloader.download(respond);
                // Returning the loader lets onPostExecute ask isComplete and getFile. A caught
                // RuntimeException is returned instead as the result.
                return downloader;
            } catch (RuntimeException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (respond != null) {
                // If the loader comes back incomplete, neither onSuccess nor onFailure is called.
                // Any other result is cast to RuntimeException and reported with error number 3721
                // and its message.
                if (result instanceof I_FileLoader) {
                    if (((I_FileLoader) result).isComplete()) {
                        respond.onSuccess(((I_FileLoader) result).getFile());
                    }
                } else {
                    RuntimeException error = (RuntimeException) result;
                    respond.onFailure(error, 3721, error.getMessage());
                }
            }
        }
    }

    /**
     * @param isExit：true:会根据当前下载url的链接来删除已下载的文件false：不删除已下载的文件<br>
     *                     下载完成是不会删除
     */
    public void exit(boolean isExit) {
        if (null != downloader) {
            downloader.exit(isExit);
        }
    }

    public boolean getExit() {
        if (null != downloader) {
            return downloader.getExit();
        }
        // With no loader yet, the download counts as exited.
        return true;
    }
}
