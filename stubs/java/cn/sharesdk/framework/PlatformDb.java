// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (MobSDK, not on Maven Central): the user a
// platform sign-in gave, with the getters the app reads. No sign-in succeeds in the stand-in, so every
// value is null.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;
	private String userIcon;
	private String token;
	private String userGender;

	PlatformDb() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}

	/** "m" or "f". */
	public String getUserGender() {
		return userGender;
	}
}
