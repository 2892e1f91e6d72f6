// Stand-in for the umeng social SDK: the content of a share to Sina.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
