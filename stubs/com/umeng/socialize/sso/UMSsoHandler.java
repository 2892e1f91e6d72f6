// Stand-in for the umeng social SDK platform (SSO) handler: adding a platform is accepted; nothing signs in.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
