// Stand-in for the umeng social SDK: the platforms a share goes to (GENERIC = picked on the share board).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, GENERIC
}
