// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (MobSDK, not on Maven Central): only its NAME,
// which the app passes to ShareSDK.getPlatform and compares with Platform.getName().
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
