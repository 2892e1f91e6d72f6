package com.talvonia.android.edo.util.io;

import java.io.File;
import java.util.Locale;

public class FileUtils
{
    // the last path segment of a path or URL, without a query
    public static String getFileName(String path)
    {
        if(path == null)
            return null;
        int query = path.indexOf('?');
        if(query >= 0)
            path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // the extension without the dot, or "" when there is none
    public static String getFileFormat(String path)
    {
        String name = getFileName(path);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    // deletes a file or a whole folder; true when nothing is left (also for null)
    public static boolean delete(File file)
    {
        if(file == null)
            return true;
        File[] children = file.listFiles();
        if(children != null)
            for(File child : children)
                delete(child);
        return !file.exists() || file.delete();
    }

    // the size of a file, or of everything in a folder; 0 for null
    public static long sizeOf(File file)
    {
        if(file == null)
            return 0;
        File[] children = file.listFiles();
        if(children == null)
            return file.length();
        long size = 0;
        for(File child : children)
            size += sizeOf(child);
        return size;
    }

    // the files of a folder, or null when it is no folder
    public static File[] listFiles(String dirPath)
    {
        return new File(dirPath).listFiles();
    }

    public static boolean deleteFile(String path)
    {
        return delete(new File(path));
    }

    public static String byteCountToDisplaySize(long size)
    {
        if(size >= 1024L * 1024 * 1024)
            return String.format(Locale.US, "%.2f GB", size / (1024f * 1024 * 1024));
        if(size >= 1024L * 1024)
            return String.format(Locale.US, "%.2f MB", size / (1024f * 1024));
        if(size >= 1024)
            return String.format(Locale.US, "%.2f KB", size / 1024f);
        return size + " B";
    }
}
