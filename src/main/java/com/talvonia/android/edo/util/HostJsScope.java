/*
 * Exposes host app actions to scripts in a WebView through SafeWebViewBridge, where every method
 * is static and receives the calling WebView first, taking its Context from it. The actions close
 * the hosting activity, change the current user's stored coins, wealth and records, open password
 * reset, and show dialogs and toasts. Others share content, copy to the clipboard, and report
 * network type and device ID. Data changes write through the user DAO, keyed by User.getMobile,
 * and then post a notice on the default EventBus so other screens can refresh. Results reach the
 * page either as return values or through a JsCallback.
 */
package com.talvonia.android.edo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.JsCallback;

import com.talvonia.android.edo.activity.ForgetPassword_;
import com.talvonia.android.edo.db.dao.DBDaoFactory;
import com.talvonia.android.edo.fragment.TaskFragment;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.ui.UIHelper;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import de.greenrobot.event.EventBus;

public class HostJsScope
{
    public static void goBack(WebView webView)
    {
        // Only an Activity context can be finished; with any other context nothing happens.
        if((webView.getContext() instanceof Activity))
            ((Activity)webView.getContext()).finish();
    }

    public static void addCoins(WebView webView, int coins)
    {
        // The database write comes before the event, so subscribers that reload see the new value;
        // they match on the exact string posted.
        DBDaoFactory.getUserDao(webView.getContext()).addCoins(User.getMobile(webView.getContext()), coins);
        EventBus.getDefault().post("coins_has_changed");
    }

    public static void updateWealth(WebView webView, int coins)
    {
        // Shares the change_user_info notice with updateRecord, so listeners for that string
        // cannot tell the two updates apart.
        DBDaoFactory.getUserDao(webView.getContext()).updateWealth(User.getMobile(webView.getContext()), coins);
        EventBus.getDefault().post("change_user_info");
    }

    public static void updateRecord(WebView webView, int record, int num)
    {
        DBDaoFactory.getUserDao(webView.getContext()).updateRecord(User.getMobile(webView.getContext()), record, num);
        EventBus.getDefault().post("change_user_info");
    }

    public static void forgetPwd(WebView webView)
    {
        ForgetPassword_.intent(webView.getContext()).start();
    }

    public static void iknowAlertDialog(WebView webView, String title, String content, final JsCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle(title);
        builder.setMessage(content);
        // The callback runs only from the positive button, after dismissal; cancelling the dialog,
        // which setCancelable allows, never calls it.
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                try
                {
                    // apply with no arguments tells the page the dialog was acknowledged, and a
                    // callback failure is only printed.
                    callback.apply();
                    return;
                }
                catch(JsCallback.JsCallbackException e)
                {
                    e.printStackTrace();
                }
            }
        });
        builder.setCancelable(true);
        builder.create();
        builder.show();
    }

    public static void webToast(WebView webView, String tip)
    {
        UIHelper.showToast(webView.getContext(), tip);
    }

    public static void shareToWeChatCircle(WebView webView, String title, String content, String url, String path, final JsCallback callback)
    {
        Context context = webView.getContext();
        UMImage image = new UMImage(context, path);
        UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // The handler is flagged for the circle target and registered with the social SDK before
        // the share content and the post are set up.
        UMWXHandler circleHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        circleHandler.setToCircle(true);
        circleHandler.addToSocialSDK();
        CircleShareContent circleContent = new CircleShareContent();
        circleContent.setShareContent(content);
        circleContent.setTitle(title);
        circleContent.setShareImage(image);
        circleContent.setTargetUrl(url);
        controller.setShareMedia(circleContent);
        controller.setShareMedia(circleContent);
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN_CIRCLE;
        SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener()
        {
            public void onComplete(SHARE_MEDIA shareMedia, int statusCode, SocializeEntity entity)
            {
                // Only status 200 reports back, with the string success; any other code, and
                // onStart, leave the page with no callback.
                if (statusCode == 200)
                {
                    try
                    {
                        callback.apply("success");
                    }
                    catch (JsCallback.JsCallbackException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            public void onStart()
            {
            }
        };
        controller.postShare(context, media, listener);
    }

    public static NetworkUtils.NetworkType getNetType(WebView webView)
    {
        // Delegates to NetworkUtils and hands its enum value back to the script.
        return NetworkUtils.getNetworkType(webView.getContext());
    }

    public static void taskStateChanged(WebView webView, int stateId, String state)
    {
        // Wraps the id and state text in a TaskFragment.ChangeEvent, so bus subscribers get a
        // typed event rather than a plain string.
        EventBus.getDefault().post(new TaskFragment.ChangeEvent(stateId, state));
    }

    public static void copy(WebView webView, String text)
    {
        // The clipboard service comes from the application context, while the confirming toast
        // uses the WebView's context.
        ClipboardManager clipboardManager = (ClipboardManager)webView.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        UIHelper.showToast(webView.getContext(), "已复制到剪贴板~");
    }

    public static String getPhoneIMEI(WebView webView)
    {
        // Reads the device ID through the application context, as AndroidUtils.getPhoneIMEI does,
        // but is reachable from page scripts.
        return ((TelephonyManager)webView.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
