// Stand-in for the umeng push SDK (PushAgent): no server; it keeps the handlers the app sets so they can be driven locally.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private final TagManager tagManager = new TagManager();
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void disable() {
	}

	public boolean addAlias(String alias, String type) throws Exception {
		return true;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
