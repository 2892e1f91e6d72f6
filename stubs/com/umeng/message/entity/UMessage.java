// Stand-in for the umeng push message: the fields the app reads.
package com.umeng.message.entity;

public class UMessage {
	public String custom;
	public String url;
}
