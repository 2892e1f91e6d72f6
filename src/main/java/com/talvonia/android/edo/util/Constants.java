/*
 * Holds relative directory paths, all under one shared top folder and joined with the platform
 * separator; AndroidUtils appends them to the external storage root.
 */
package com.talvonia.android.edo.util;

import java.io.File;

public class Constants
{
    public static final String CACHE_DIR = "crazylockscreen" + File.separator + "cache";
    public static final String DOWNLOAD_DIR = "crazylockscreen" + File.separator + "download";
    public static final String FACE_DIR = "crazylockscreen" + File.separator + "face";
    public static final String IMAGE_DIR = "crazylockscreen" + File.separator + "images";
    public static final String LOG_DIR = "crazylockscreen" + File.separator + "log";
}
