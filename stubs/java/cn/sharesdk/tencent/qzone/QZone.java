// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (MobSDK, not on Maven Central): only its NAME,
// which the app passes to ShareSDK.getPlatform and compares with Platform.getName().
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
