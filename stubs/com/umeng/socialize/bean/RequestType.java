// Stand-in for the umeng social SDK: the kind of service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
