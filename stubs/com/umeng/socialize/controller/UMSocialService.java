// Stand-in for the umeng social SDK share controller: no network; a share reports success (200) to its listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		shareMedia = content;
	}

	public void postShare(Context context, SHARE_MEDIA media, SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(media, 200, entity);
		}
	}

	/** The share board: the stand-in shares at once, to no platform in particular. */
	public void openShare(Activity activity, SnsPostListener listener) {
		postShare(activity, SHARE_MEDIA.GENERIC, listener);
	}
}
