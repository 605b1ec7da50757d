// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (MobSDK, not on Maven Central): only its NAME,
// which the app passes to ShareSDK.getPlatform and compares with Platform.getName().
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
