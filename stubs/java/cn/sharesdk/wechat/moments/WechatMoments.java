// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (MobSDK, not on Maven Central): only its NAME,
// which the app passes to ShareSDK.getPlatform and compares with Platform.getName().
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
