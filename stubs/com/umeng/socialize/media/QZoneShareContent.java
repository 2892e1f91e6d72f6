// Stand-in for the umeng social SDK: the content of a share to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
