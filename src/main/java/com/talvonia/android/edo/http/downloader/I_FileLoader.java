/*
 * Contract for a loader that downloads into a file, reports whether it is complete and which file
 * it produced, and can be told to exit.
 */
package com.talvonia.android.edo.http.downloader;

import java.io.File;

public interface I_FileLoader {
    public boolean isComplete();

    /**
     * 下载文件
     *
     */
    int download(I_HttpRespond callback);


    /**
     * 获取当前下载文件
     *
     */
    File getFile();

    void exit(boolean isExit);

    boolean getExit();
}
