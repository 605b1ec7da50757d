package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.eltelio.network.ServerApi;

/**
 * Settings of the offer wall (com.valmetra.sdk): the intent extra keys, the user and channel the
 * wall runs for, its language, and the URLs of its pages and calls. Every URL lies under
 * "adwall/" on the host the app's backend uses (ServerApi.getHost()) and carries user_id,
 * channel and language. The wire format is documented in decisions/valmetra-wire.md.
 */
public final class AdConfig {

	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_LANGUAGE = "language";

	public static final String DEFAULT_LANGUAGE = "zh_CN";
	public static final String LANGUAGE_HK = "zh_HK";

	/** Manifest meta-data that names the channel when the caller passes none. */
	public static final String META_CHANNEL = "OFFWOW_CHANNEL";

	/** Path of the offer wall under the backend host. */
	public static final String PATH = "adwall/";

	/**
	 * build() reads these on every call, so a change applies only to URLs built afterwards.
	 */
	public static String userId = "";
	public static String channel = "";
	public static String currentLanguage = DEFAULT_LANGUAGE;

	/**
	 * The channel named by the app's OFFWOW_CHANNEL meta-data, or "" when there is none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Manifest meta-data can hold a number as well as a string, hence String.valueOf
			// rather than a string read.
			if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
				return String.valueOf(info.metaData.get(META_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The offer wall's base URL: the backend host plus "adwall/". */
	public static String getBaseUrl() {
		return underHost(PATH);
	}

	/** A path under the backend host (ServerApi.getHost(), a "/" put between them when it has none). */
	public static String underHost(String path) {
		String host = ServerApi.getHost();
		// With no host the result is the bare path, e.g. "adwall/".
		if (host == null) {
			host = "";
		}
		// Host "h" with path "adwall/" gives "h/adwall/"; a host already ending in "/" is left as
		// it is.
		if (host.length() > 0 && !host.endsWith("/")) {
			host = host + "/";
		}
		return host + path;
	}

	private static String build(String page, String extra) {
		// Page, then the three fixed parameters, each URL-encoded: a user "a b" is sent as
		// user_id=a+b.
		StringBuilder sb = new StringBuilder(getBaseUrl()).append(page).append('?');
		sb.append("user_id=").append(encode(userId));
		sb.append("&channel=").append(encode(channel));
		sb.append("&language=").append(encode(currentLanguage));
		// extra is appended as given, so callers encode their own values, as the task_id methods
		// do.
		if (extra != null) {
			sb.append('&').append(extra);
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null field is sent as an empty value, not as the text "null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** JSON list of the task types (for the type popup). */
	public static String getTaskTypeUrl() {
		return build("taskTypes.do", null);
	}

	/** The task list page of a type; -1 lists every type. */
	public static String getTaskListUrl(int typeId) {
		// An int needs no encoding; -1 is sent as "type=-1".
		return build("mobileList.do", "type=" + typeId);
	}

	/** Claims the sign-in rebate of a task. */
	public static String signRebateUrl(String taskId) {
		return build("signRebate.do", "task_id=" + encode(taskId));
	}

	/** Reports that the download of a task's app started. */
	public static String downloadStartUrl(String taskId) {
		return build("downloadStart.do", "task_id=" + encode(taskId));
	}

	/** Claims the experience rebate of a task. */
	public static String experienceRebateUrl(String taskId) {
		return build("experienceRebate.do", "task_id=" + encode(taskId));
	}

	/** The help page. */
	public static String getHelpPage() {
		return build("help.do", null);
	}

	/** The feedback page. */
	public static String getFeedbackUrl() {
		return build("feedback.do", null);
	}
}
