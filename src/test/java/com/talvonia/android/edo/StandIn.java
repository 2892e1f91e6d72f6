package com.talvonia.android.edo;

import android.content.Context;

import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.util.MD5Util;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.standin.StandInServer;

/**
 * Test helper: starts the server stand-in (stubs/com/talvonia/standin/StandInServer) once, points the JVM's http
 * and https proxies at it, so the app's fixed URLs reach it, and seeds users.
 */
public final class StandIn
{
    /** Starts the stand-in (if not running), sets the proxies and forgets all state; returns the port. */
    public static int start()
    {
        try
        {
            int port = StandInServer.useAsProxy();
            StandInServer.reset();
            return port;
        }
        catch(java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A registered user on the stand-in. */
    public static void user(String mobile, String password)
    {
        StandInServer.addUser(mobile, MD5Util.MD5(password));
    }

    /** A registered user the app is logged in as: session prefs, server URL and user row, as LoginActivity saves them. */
    public static void login(Context context, String mobile, String password)
    {
        user(mobile, password);
        String json = StandInServer.userJson(mobile);
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);
        prefs.saveUserSession(json, MD5Util.MD5(password));
        prefs.setServerUrl("https://" + StandInServer.userHost(mobile));
        DBDaoFactory.getUserDao(context).save(UserInfo.parseJson(json));
    }

    /** The last verification code the stand-in "sent" to the mobile. */
    public static String code(String mobile)
    {
        return StandInServer.code(mobile);
    }
}
