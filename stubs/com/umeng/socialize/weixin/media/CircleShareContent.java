// Stand-in for the umeng social SDK: the content of a WeChat share (CircleShareContent).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
