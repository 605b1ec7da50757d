// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (MobSDK, not on Maven Central). Only the members
// the app calls. A share is handed back to the app's PlatformActionListener as done (onComplete, the
// callback the app treats as a finished share), on the main thread, without reaching any platform. Sign-in
// is not rebuilt: showUser always ends in onCancel, and getDb holds no user.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	/** Share type for a web page (title, text, image and a link). */
	public static final int SHARE_WEBPAGE = 4;
	/** The action code handed to the listener for a share. */
	private static final int ACTION_SHARE = 9;
	/** The action code handed to the listener for a sign-in (showUser). */
	private static final int ACTION_USER_INFOR = 8;

	private final String name;
	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb();

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Hands the share back as done to the listener set now, once the caller's turn of the main loop ends. */
	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/**
	 * Signs in with the platform and fetches the user (account null: the user signing in now). No
	 * platform is reached: the listener set now hears onCancel on the main thread.
	 */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onCancel(Platform.this, ACTION_USER_INFOR);
			}
		});
	}

	/** The signed-in user's data; empty, as no sign-in succeeds. */
	public PlatformDb getDb() {
		return db;
	}

	/** What is shared: only the fields the app sets. */
	public static class ShareParams {
		private String text;
		private String title;
		private String titleUrl;
		private String url;
		private String imageUrl;
		private String site;
		private String siteUrl;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
