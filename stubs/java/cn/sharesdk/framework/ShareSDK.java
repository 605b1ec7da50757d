// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK, MobSDK's social share library), which is not
// on Maven Central. Only the members the app calls. No social platform is reached: see Platform.share.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	/** Nothing to set up: no platform keys are read and no server is reached. */
	public static void initSDK(Context context) {
	}

	/** One Platform object per name, as the app compares getName() against SinaWeibo.NAME etc. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
