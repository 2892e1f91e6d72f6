/*
 * Each shareTo method first registers the handlers for its platform with the social SDK. It then
 * passes a platform-specific content object to share, which fills in the title, text, target URL
 * and image, sets it as the controller's share media and posts it to the chosen SHARE_MEDIA.
 * Registration repeats on every call.
 */
package com.talvonia.android.edo.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Sharing through the umeng social service: the platforms, then one method per platform.
 */
public class ShareUtil {
	/**
	 * App credentials handed to both WeChat handlers.
	 */
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/**
	 * QQ credentials, used by both the QQ and the QZone handler.
	 */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/** Sina Weibo signs in by SSO. */
	public static void configSso(Activity activity, UMSocialService controller) {
		// The activity argument is not used; only the controller's config changes.
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/** WeChat chats and moments. */
	public static void addWXPlatform(Context context) {
		new UMWXHandler(context, WX_APP_ID, WX_APP_SECRET).addToSocialSDK();
		// The first handler serves chats, and this second one, with setToCircle(true), serves
		// moments.
		UMWXHandler circleHandler = new UMWXHandler(context, WX_APP_ID, WX_APP_SECRET);
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
	}

	/** QQ and QZone. */
	public static void addQQPlatform(Activity activity) {
		new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
	}

	public static void shareToWeChatCircle(Activity activity, UMSocialService controller, String title, String content,
			String url, UMImage image, SocializeListeners.SnsPostListener listener) {
		addWXPlatform(activity);
		// The only share here that reports back through a listener; the others pass null.
		share(activity, controller, SHARE_MEDIA.WEIXIN_CIRCLE, new CircleShareContent(), title, content, url, image, listener);
	}

	public static void shareToWeChat(Activity activity, UMSocialService controller, String title, String content,
			String url, UMImage image) {
		addWXPlatform(activity);
		share(activity, controller, SHARE_MEDIA.WEIXIN, new WeiXinShareContent(), title, content, url, image, null);
	}

	public static void shareToQQ(Activity activity, UMSocialService controller, String title, String content,
			String url, UMImage image) {
		addQQPlatform(activity);
		share(activity, controller, SHARE_MEDIA.QQ, new QQShareContent(), title, content, url, image, null);
	}

	public static void shareToQZone(Activity activity, UMSocialService controller, String title, String content,
			String url, UMImage image) {
		addQQPlatform(activity);
		share(activity, controller, SHARE_MEDIA.QZONE, new QZoneShareContent(), title, content, url, image, null);
	}

	public static void shareToSina(Activity activity, UMSocialService controller, String content, String url,
			UMImage image) {
		configSso(activity, controller);
		// The title is null for Sina, so the text carries the whole message.
		share(activity, controller, SHARE_MEDIA.SINA, new SinaShareContent(), null, content, url, image, null);
	}

	private static void share(Activity activity, UMSocialService controller, SHARE_MEDIA media,
			BaseShareContent shareContent, String title, String content, String url, UMImage image,
			SocializeListeners.SnsPostListener listener) {
		// Every field is set even when its value is null, and the content object is new for each
		// call, so nothing carries over from an earlier share.
		shareContent.setTitle(title);
		shareContent.setShareContent(content);
		shareContent.setTargetUrl(url);
		shareContent.setShareImage(image);
		controller.setShareMedia(shareContent);
		// postShare takes the activity, the target platform and the listener, which may be null.
		controller.postShare(activity, media, listener);
	}
}
