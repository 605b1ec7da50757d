// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (MobSDK, not on Maven Central): only its NAME,
// which the app passes to ShareSDK.getPlatform and compares with Platform.getName().
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
