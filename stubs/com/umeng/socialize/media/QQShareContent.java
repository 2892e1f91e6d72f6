// Stand-in for the umeng social SDK: the content of a share to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
