/*
 * Collects static helpers for the Android platform: storage paths, system services, package
 * queries, vendor detection and a hex SHA-1 digest. Path helpers ask hasSDCard whether external
 * storage is mounted, build folders from getSDRoot plus the relative names in Constants, and
 * create any missing directories before returning them. Service and task checks query
 * ActivityManager and compare component names. Package helpers query PackageManager and turn
 * lookup failures into null, false or a blank object rather than throwing. The class holds no
 * state apart from one shared date format.
 */
package com.talvonia.android.edo.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvonia.android.edo.util.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class AndroidUtils
{
    /**
     * The pattern gives names of year, month and day digits, an underscore, then 24-hour hours,
     * minutes and seconds; Locale.US keeps the digits ASCII whatever the device language.
     */
    public static final DateFormat IMG_FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public static File getAppCacheFile(Context context)
    {
        File file;
        // With mounted external storage the cache lives in the shared folder from Constants;
        // otherwise it falls back to the app's private cache directory.
        if(AndroidUtils.hasSDCard())
            file = new File(getSDRoot() + File.separator + Constants.CACHE_DIR);
        else
            file = context.getCacheDir();
        // mkdirs creates the whole missing chain of folders before the File is handed back.
        if(!file.exists())
            file.mkdirs();
        return file;
    }

    public static String getWebCacheFile(Context context)
    {
        File file;
        // The internal fallback returns the cache directory itself, not a web subfolder, so
        // without external storage web and general cache share one folder.
        if(AndroidUtils.hasSDCard())
            file = new File(getSDRoot() + File.separator + Constants.CACHE_DIR + File.separator + "web");
        else
            file = context.getCacheDir();
        if(!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    public static File getDownloadDir()
    {
        // Unlike the cache helpers, this path does not consult hasSDCard and always points under
        // the external storage root.
        File file = new File(getSDRoot() + File.separator + Constants.DOWNLOAD_DIR);
        if(!file.exists())
            file.mkdirs();
        return file;
    }

    public static String getImageDirPath()
    {
        // Resolves the same folder as getImageDir, returned as an absolute path string.
        File file = new File(getSDRoot() + File.separator + Constants.IMAGE_DIR);
        if(!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    public static File getImageDir()
    {
        File file = new File(getSDRoot() + File.separator + Constants.IMAGE_DIR);
        if(!file.exists())
            file.mkdirs();
        return file;
    }

    public static File getCacheDir(Context context)
    {
        File cacheDir;
        if(AndroidUtils.hasSDCard())
        {
            // Uses the app-specific external cache, not the shared Constants folder that
            // getAppCacheFile uses.
            cacheDir = context.getExternalCacheDir();
            // keeps cached images out of the media scanner
            File noMedia = new File(cacheDir, ".nomedia");
            if(!noMedia.exists())
                try
                {
                    // A failed create is only printed, and the directory is still returned.
                    noMedia.createNewFile();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
        }
        else
            cacheDir = context.getCacheDir();
        return cacheDir;
    }

    public static boolean hasSDCard()
    {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only and other states return false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String getSDRoot()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void hideSoftKeyboard(Context context, EditText editText)
    {
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass)
    {
        // Integer.MAX_VALUE asks for every running service. The loop returns on the first one
        // whose component class name equals the class's full name, comparing class names only, not
        // packages.
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo serviceInfo : services)
        {
            ComponentName componentName = serviceInfo.service;
            if(componentName.getClassName().equals(serviceClass.getName()))
                return true;
        }
        return false;
    }

    public static boolean hasIceCreamSandwich()
    {
        // ICE_CREAM_SANDWICH is API level 14, so this is true on level 14 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static String getPhoneIMEI(Context context)
    {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo info = null;
        try
        {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace(System.err);
        }
        // Callers never get null: a failed lookup yields an empty PackageInfo whose fields keep
        // their defaults, such as a null versionName and a versionCode of 0.
        if(info == null)
            info = new PackageInfo();
        return info;
    }

    public static boolean isTopActivity(Context context, String activityName)
    {
        // Only the most recent task is fetched. Its top activity's class name must equal
        // activityName exactly, so a short name will not match a fully qualified one, and
        // activityName must not be null.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if(!ListUtils.isEmpty(tasks))
        {
            ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
            if(taskInfo != null)
            {
                ComponentName topActivity = taskInfo.topActivity;
                if(topActivity != null)
                {
                    return activityName.equals(topActivity.getClassName());
                }
            }
        }
        return false;
    }

    public static boolean isTopApp(Context context, String packageName)
    {
        // Uses the same lookup as isTopActivity but matches the package name of the top activity.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if(!ListUtils.isEmpty(tasks))
        {
            ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
            if(taskInfo != null)
            {
                ComponentName topActivity = taskInfo.topActivity;
                if(topActivity != null)
                {
                    return packageName.equals(topActivity.getPackageName());
                }
            }
        }
        return false;
    }

    public static String getMetaValue(Context context, String metaKey)
    {
        String value = null;
        // Null inputs, a failed lookup, a missing meta-data bundle or an absent key all give null;
        // Bundle.getString also returns null when the stored value is not a String.
        if((context == null) || (metaKey == null))
            return value;
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if(appInfo != null)
                metaData = appInfo.metaData;
            if(metaData != null)
                value = metaData.getString(metaKey);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        return value;
    }

    public static boolean isMIUI(Context context)
    {
        boolean result = false;
        // Detection only goes on when the manufacturer string matches. A resolvable
        // permission-editor intent then settles the result as true; otherwise the build ID, brand
        // and model strings are checked as fallbacks.
        if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
        {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            if(context.getPackageManager().queryIntentActivities(intent, 1).size() <= 0)
            {
                // Each later check can only raise the result to true, never lower it.
                result = "miui".equalsIgnoreCase(Build.ID);
                if("xiaomi".equalsIgnoreCase(Build.BRAND))
                    result = true;
                if(Build.MODEL != null)
                {
                    String model = Build.MODEL.toLowerCase();
                    if(model.contains("xiaomi"))
                        result = true;
                    if(model.contains("miui"))
                        result = true;
                }
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    public static boolean isMIUI_V6(Context context)
    {
        // equalsIgnoreCase returns false for a null property, so a missing value simply yields
        // false.
        return isMIUI(context) && "V6".equalsIgnoreCase(getSystemProperty("ro.miui.ui.version.name"));
    }

    // reads a system property through the getprop command; empty string on I/O failure
    public static String getSystemProperty(String propName)
    {
        BufferedReader reader = null;
        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec(new String[]{"getprop", propName});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first output line is kept; when the command prints nothing, readLine
            // returns null and that null is returned as is.
            String line = reader.readLine();
            reader.close();
            return line;
        }
        catch(IOException e)
        {
            return "";
        }
        finally
        {
            IOUtils.closeQuietly(reader);
            if(process != null)
                process.destroy(); // closes its other streams too
        }
    }

    public static boolean isIntentExist(Context context, Intent intent)
    {
        // True when at least one activity resolves the intent.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 1);
        return !ListUtils.isEmpty(activities);
    }

    public static boolean checkInstall(Context context, String packageName)
    {
        boolean installed = false;
        try
        {
            // Flag 0 asks for no extra detail. A missing package throws, which leaves installed
            // false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if(packageInfo != null)
                installed = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return installed;
    }

    public static String SHA_1(String data)
    {
        StringBuilder builder = new StringBuilder("");
        // Any exception, including one from a null data argument, is swallowed and the builder's
        // contents are returned, which is empty if hashing never ran.
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            for(int i = 0; i < hash.length; i++)
            {
                // Masking turns signed bytes into 0 to 255, and values under 16 get a leading zero
                // so each byte gives two hex digits, e.g. 10 becomes "0a". The 20-byte digest
                // therefore gives 40 characters.
                int value = hash[i] & 0xFF;
                if(value < 16)
                    builder.append(0);
                builder.append(Integer.toHexString(value));
            }
        }
        catch(Exception e)
        {
        }
        return builder.toString();
    }
}
