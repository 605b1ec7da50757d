// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (MobSDK, not on Maven Central):
// the superclass of the app's wxapi.WXEntryActivity, the activity WeChat answers into. No WeChat here,
// so it is a plain Activity.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
