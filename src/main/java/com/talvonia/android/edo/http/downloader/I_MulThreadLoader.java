/*
 * Adds two hooks to the file loader: one adds a received size, the other records a position for a
 * thread id.
 */
package com.talvonia.android.edo.http.downloader;

public interface I_MulThreadLoader extends I_FileLoader {
    public void append(int size);
    public void update(int threadId, int pos);
}
