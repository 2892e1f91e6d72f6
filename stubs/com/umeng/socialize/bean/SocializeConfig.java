// Stand-in for the umeng social SDK configuration: SSO (sign-in) handlers are accepted; none takes part in a callback.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void setSsoHandler(UMSsoHandler handler) {
	}

	/** The handler for an activity result of an SSO sign-in; the stand-in signs in nowhere, so null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
