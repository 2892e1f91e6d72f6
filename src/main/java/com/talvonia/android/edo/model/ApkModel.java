/*
 * Holds one APK file found on disk, and builds the list of those files for the APK manager.
 * getApkFileInfo reads each archive's package through PackageManager for its label, version and
 * icon. The UI toggles mchoose to mark the APKs picked in the list.
 */
package com.talvonia.android.edo.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.talvonia.android.edo.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded APK file; mchoose is its selection in the APK manager.
 */
public class ApkModel {
    private String path;
    private String name;
    private String version;
    private String size;
    private Drawable icon;
    private boolean mchoose;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isMchoose() {
        return mchoose;
    }

    public void setMchoose(boolean mchoose) {
        this.mchoose = mchoose;
    }

    /**
     * One entry per ".apk" file, labelled from the package inside it (the file name when it cannot be read).
     * The list may be changed by the caller.
     */
    public static List<ApkModel> getApkFileInfo(Context context, File[] files) {
        // A null array gives an empty list, never null.
        List<ApkModel> list = new ArrayList<ApkModel>();
        if (files == null) {
            return list;
        }
        PackageManager pm = context.getPackageManager();
        for (File file : files) {
            // Directories and names that do not end in ".apk" are skipped. The test ignores case,
            // so "A.APK" counts.
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".apk")) {
                continue;
            }
            ApkModel apk = new ApkModel();
            apk.path = file.getAbsolutePath();
            // If the archive cannot be parsed, the file name stays as the label and version and
            // icon stay null. ApkListAdapter then shows no version.
            apk.name = file.getName();
            apk.size = FileUtils.byteCountToDisplaySize(file.length());
            PackageInfo info = pm.getPackageArchiveInfo(apk.path, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo app = info.applicationInfo;
                // loadLabel and loadIcon read resources from these paths, so both are pointed at
                // the archive file itself.
                app.sourceDir = apk.path;
                app.publicSourceDir = apk.path;
                apk.name = String.valueOf(app.loadLabel(pm));
                apk.version = info.versionName;
                apk.icon = app.loadIcon(pm);
            }
            list.add(apk);
        }
        return list;
    }
}
