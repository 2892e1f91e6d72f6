// Stand-in for the umeng push tag manager: tags stay on the device.
package com.umeng.message;

public class TagManager {
	public void add(String... tags) throws Exception {
	}
}
