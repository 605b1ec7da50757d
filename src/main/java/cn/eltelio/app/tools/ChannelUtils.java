package cn.eltelio.app.tools;

import android.text.TextUtils;

import kf156.application.MyApplication;

import unnamed.ApkCommentReader;

/**
 * Channel id of this build: the first field of the APK comment (the market line DataPool reads
 * as its resource id). Read once and kept.
 */
public final class ChannelUtils {

	public static String channel;

	public static void loadChannel() {
		if (!TextUtils.isEmpty(channel)) {
			return;
		}
		try {
			String market = ApkCommentReader.readApkComment(MyApplication.getContext());
			if (!TextUtils.isEmpty(market)) {
				channel = market.split(",")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
