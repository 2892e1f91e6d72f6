// Stand-in for the umeng social SDK: the entity a share was made for, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
