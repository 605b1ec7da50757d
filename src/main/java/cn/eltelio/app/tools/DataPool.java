package cn.eltelio.app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.Encript;
import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import cn.eltelio.network.ServerApi;

import kf156.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfo;
import unnamed.ProductResult;
import unnamed.RewardTask;
import unnamed.JsonParser;
import unnamed.JsonHelperBuilder;
import unnamed.ProgramRecord;
import unnamed.QualityFeedback;
import unnamed.StatsTracker;
import unnamed.ApkCommentReader;

/**
 * Process-wide state in the "data" preferences file, plus builders for request bodies. Each
 * builder starts from buildBaseJson, adds its own fields, and then adds "vc", the MD5 of the body
 * serialized just before "vc" was put.
 */
public final class DataPool {

	public static ArrayList<ProgramRecord> appItems;
	public static boolean itFlag = false;
	/**
	 * Opened by getPrefs or loadPrefs. Methods that read prefs directly need one of those to have
	 * run first, or they hit a null.
	 */
	private static SharedPreferences prefs;
	private static int appCount, adCount;
	private static boolean autoTaskOn = false;
	private static boolean checkedIn = false, active = false;
	private static boolean firstRun = true;
	private static String lastDate; // Follows format yyyyMMdd
	private static boolean versionUpdated = true;
	private static String resId;
	private static String inviteCode;
	public static int recommendCount, toutiaoCount, meituCount;
	private static boolean sinaWeiboBound = false, tencentWeiboBound;
	public static LocalConfig userInfo;
	public static boolean initialized = false;
	public static ArrayList<Long> dislikeIds = new ArrayList<Long>();
	/**
	 * These are computed once when the class is initialized and keep the density seen at that
	 * moment.
	 */
	public static final int dip40 = ScreenScal.dip2px(40);
	public static final int dip45 = ScreenScal.dip2px(45);
	public static final int dip50 = ScreenScal.dip2px(50);
	public static final int dip55 = ScreenScal.dip2px(55);
	public static final int dip60 = ScreenScal.dip2px(60);
	public static final int dip65 = ScreenScal.dip2px(65);
	public static final int dip80 = ScreenScal.dip2px(80);
	public static final int dip100 = ScreenScal.dip2px(100);
	public static boolean enabled;
	public static Hashtable<String, ArrayList> appTable;// 应用表

	/**
	 * This only opens the file. The cached fields below keep their defaults until loadPrefs runs.
	 */
	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = MyApplication.getContext().getSharedPreferences("data",
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * prefs must be assigned before getLastTime is called below. getLastTime calls loadPrefs again
	 * when prefs is null, so a later assignment would recurse without end.
	 */
	public static void loadPrefs() {
		if (prefs == null) {
			prefs = MyApplication.getContext().getSharedPreferences("data",
					Context.MODE_PRIVATE);
		}

		// 从本地加载应用表的信息
		String appJson = prefs
				.getString("appList", null);
		if (appJson == null) {
			appTable = new Hashtable<String, ArrayList>();
		} else {
			appTable = new JsonParser().fromJson(appJson, Hashtable.class);
		}
		
		// No stored "lastTime" (0) means this is the first run.
		firstRun = getLastTime() == 0;
		appCount = prefs.getInt("appCount", 0);
		adCount = prefs.getInt("adCount", 0);
		checkedIn = prefs.getBoolean("checkin", false);
		active = prefs.getBoolean("active", false);
		autoTaskOn = prefs.getBoolean("autoTaskOn", false);
		lastDate = prefs.getString("date", null);
		sinaWeiboBound = prefs.getBoolean("sinaWeibo", false);
		tencentWeiboBound = prefs.getBoolean("tencentWeibo", false);
		recommendCount = prefs.getInt("recommendTime", 0);
		toutiaoCount = prefs.getInt("toutiao", 0);
		meituCount = prefs.getInt("meitu", 0);
		loadMarketInfo(MyApplication.getContext());
		int version = DeviceUtils.getAppVersionCode();
		int lastVer = prefs.getInt("verUpdate", 0);
		if (lastVer > 0) {
			L.w("旧版本为:" + lastVer);
		}
		// With no stored "verUpdate" lastVer is 0, so a fresh install also counts as an update and
		// turns "newUserTask" back on.
		versionUpdated = version > lastVer;
		if (versionUpdated) {
			prefs.edit().putBoolean("newUserTask", true).commit();
			prefs.edit().putInt("verUpdate", version).commit();
		}
	}

	/**
	 * The asset "u" must hold at least two comma-separated fields: resId first, then the invite
	 * code. Only IOException is caught here.
	 */
	private static void loadResIdFromAssets(Context context) {
		try {
			InputStream in = context.getAssets().open("u");
			byte buffer[] = new byte[in.available()];
			in.read(buffer);
			String content = new String(buffer);
			String market[] = content.split(",");
			resId = market[0];
			inviteCode = market[1];
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The market info comes from the APK comment when present; otherwise, or on any exception, it
	 * is read from the asset. A comment without a comma throws on arrMarket[1] and so also falls
	 * back to the asset.
	 */
	private static void loadMarketInfo(Context context) {
		try {
			String market = ApkCommentReader.readApkComment(context);
			if (TextUtils.isEmpty(market)) {
				L.e("market is null");
				if (isNotTestMode()) {
					StatsTracker.report(context, "market is null");
				}
				loadResIdFromAssets(context);
			} else {
				String arrMarket[] = market.split(",");
				resId = arrMarket[0];
				inviteCode = arrMarket[1];
				L.w("market=" + market
						+ " inviteCode=" + getInviteCode());
			}
		} catch (Exception e) {
			loadResIdFromAssets(context);
			e.printStackTrace();
		}
	}

	/**
	 * The prefix is the first five characters of resId, with "10000" when resId is empty or 5
	 * characters or shorter. Example: resId "12345678" gives "12345".
	 */
	public static String getResIdPrefix() {
		return TextUtils.isEmpty(resId) || resId.length() <= 5 ? "10000" : resId
				.substring(0, 5);
	}

	/**
	 * The code is taken from resId, not from the inviteCode field. Example: "12345678" gives
	 * "678". A non-numeric remainder gives "10000" and is reported outside test mode.
	 */
	public static String getInviteCode() {
		if (TextUtils.isEmpty(resId) || resId.length() <= 5) {
			return "10000";
		}

		String code = resId.substring(5);
		try {
			Long.parseLong(code);
		} catch (Exception e) {
			code = "10000";
			if (isNotTestMode()) {
				StatsTracker.report(MyApplication.getContext(),
						"resId is error : " + resId);
			}
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Only the first call does work. The first launch scans installed packages and sets "appLoad";
	 * later launches read the database. The flag is written after the scan, so a scan that throws
	 * is retried on the next launch.
	 */
	public synchronized static void initAppItems(Context context) {
		if (appItems == null) {
			L.w("initAppItems start " + isAppLoaded());
			if (!isAppLoaded()) {
				loadInstalledApps(context);
				getPrefs().edit().putBoolean("appLoad", true).commit();
			} else {
				AppDatabase.getInstance();
				appItems = AppDatabase.toAppList(AppDatabase.getInstance()
						.queryAllOrdered());
			}
			L.w("initAppItems end ");
		}
	}

	/**
	 * This resets once per local calendar day. lastDate starts null, so the first check after
	 * loadPrefs always resets. The preferences and the in-memory fields are cleared together so
	 * they stay equal. "guideAgain" is only read from preferences, and "dislikeAppID" is not
	 * touched here. It returns true only on the call that performed the reset.
	 */
	private static boolean resetIfNewDay() {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!today.equals(lastDate)) {
			prefs.edit().putString("date", today).putInt("appCount", 0)
					.putInt("adCount", 0).putBoolean("checkin", false)
					.putBoolean("active", false).putInt("guideAgain", 0)
					.putBoolean("sinaWeibo", false)
					.putBoolean("tencentWeibo", false)
					.putInt("recommendTime", 0).putInt("toutiao", 0)
					.putInt("meitu", 0).putBoolean("autoTaskOn", false).commit();
			appCount = 0;
			adCount = 0;
			lastDate = today;
			checkedIn = false;
			active = false;
			autoTaskOn = false;
			sinaWeiboBound = false;
			tencentWeiboBound = false;
			recommendCount = 0;
			dislikeIds.clear();
			toutiaoCount = 0;
			meituCount = 0;
			return true;
		}
		return false;
	}

	/**
	 * The result is false whatever the date; callers only get the side effect of the reset.
	 */
	public static boolean checkDayChanged() {
		resetIfNewDay();
		return false;
	}

	public static void incrementAppCount() {
		appCount++;
		prefs.edit().putInt("appCount", appCount).commit();
	}

	/**
	 * On the first check of a day the counter has just been zeroed, so the guide shows. After that
	 * it shows while fewer than 3 displays have been counted today.
	 */
	public static boolean shouldShowGuide() {
		if (resetIfNewDay()) {
			return true;
		} else {
			L.i(prefs.getInt("guideAgain", 0));
			return prefs.getInt("guideAgain", 0) < 3; // 引导页最多显示3次
		}
	}

	public static void incrementGuideCount() {
		prefs.edit().putInt("guideAgain", (prefs.getInt("guideAgain", 0) + 1))
				.commit();
	}

	public static void incrementAdCount() {
		adCount++;
		prefs.edit().putInt("adCount", adCount).commit();
	}

	public static boolean isFirstRun() {
		if (appTable == null) { // loadPrefs has not run (a woken process may have read prefs through getPrefs)
			loadPrefs();
		}
		return firstRun;
	}

	/**
	 * This defaults to true when the key was never written.
	 */
	public static boolean isNewUserTask() {
		return prefs.getBoolean("newUserTask", true);
	}

	public static void clearNewUserTask() {
		prefs.edit().putBoolean("newUserTask", false).commit();
	}

	public static boolean isVersionUpdated() {
		return versionUpdated;
	}
	
	public static long getLastTime() {
		if (prefs == null) {
			loadPrefs();
		}
		L.i(prefs.getLong("lastTime", 0));
		return prefs.getLong("lastTime", 0);
	}

	public static void updateLastTime() {
		L.i(System.currentTimeMillis());
		if (prefs == null) {
			loadPrefs();
		}
		prefs.edit().putLong("lastTime", System.currentTimeMillis())
				.commit();
	}

	public static boolean isCheckedIn() {
		resetIfNewDay();
		return checkedIn;
	}

	public static void checkIn() {
		setCheckedIn(true);
	}

	/**
	 * The assignment inside the call keeps the field and the stored value equal.
	 */
	public static void setCheckedIn(boolean signed) {
		prefs.edit().putBoolean("checkin", checkedIn = signed).commit();
	}

	/**
	 * The limit per day is MyApplication.appHelper.retryAttempt, which must be set before this is
	 * called.
	 */
	public static boolean canRecommend() {
		resetIfNewDay();
		return recommendCount < MyApplication.appHelper.retryAttempt;
	}

	public static void incrementRecommendTime() {
		prefs.edit().putInt("recommendTime", ++recommendCount).commit();
	}

	public static boolean isAutoTaskOn() {
		resetIfNewDay();
		return autoTaskOn;
	}

	public static void enableAutoTask() {
		prefs.edit().putBoolean("autoTaskOn", autoTaskOn = true).commit();
	}

	public static boolean isSinaWeiboBound() {
		resetIfNewDay();
		return sinaWeiboBound;
	}

	public static boolean isTencentWeiboBound() {
		return tencentWeiboBound;
	}

	/**
	 * The app's own package is dropped (first match only) before the rest are upserted into
	 * AppDatabase by package name.
	 */
	private static void loadInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
		if (packageInfo == null) {
			packageInfo = new ArrayList<PackageInfo>();
		} else {
			for (int i = 0; i < packageInfo.size(); ++i) {
				if (packageInfo.get(i).packageName.equals(context
						.getPackageName())) {
					packageInfo.remove(i);
					break;
				}
			}
		}
		if (packageInfo != null) {
			PackageManager packageManager = context.getPackageManager();
			ArrayList<ProgramRecord> list = new ArrayList<ProgramRecord>();
			for (PackageInfo p : packageInfo) {
				ProgramRecord app = new ProgramRecord();
				app.title = p.applicationInfo.loadLabel(packageManager).toString();
				app.packageName = p.packageName;
				app.versionCode = p.versionCode;
				// FLAG_SYSTEM is bit 0, so comparing with 1 tests that bit.
				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					app.type = 1;
				}
				list.add(app);
				if (AppDatabase.getInstance().hasApp(app.packageName)) {
					AppDatabase.getInstance().updateApp(app);
				} else {
					AppDatabase.getInstance().insertApp(app);
				}
			}
			appItems = list;
		}
	}

	/**
	 * Null input gives an empty list, and order is kept. Types 0 and 14 need package names and are
	 * dropped while any of them is present and the task is unfinished. An entry of type 2 counts
	 * as present only when its flag is set. Type 1 reloads the channel and is dropped, as are 10,
	 * 13 and anything outside 0..34.
	 */
	public static ArrayList<RewardTask> filterTasks(RewardTask[] tasks) {
		ArrayList<RewardTask> list = new ArrayList<RewardTask>();
		if (tasks != null) {

			for (RewardTask task : tasks) {
				boolean toAdd = true;
				switch (task.actionType) {
				case 0:
				case 14: {
					if (task.packageNames == null || task.packageNames.length == 0) {
						toAdd = false;
					} else if (appItems != null) {
						// This locks the same list object as any writer that synchronizes on it,
						// so the loop does not see a concurrent change.
						synchronized (appItems) {
							for (ProgramRecord program : appItems) {
								for (String str : task.packageNames) {
									if (program.packageName.equals(str) && !task.finished
											&& (program.type != 2 || program.flag)) {
										L.w(" "
												+ program.toString());
										toAdd = false;
										break;
									}
								}
								if (!toAdd) {
									break;
								}
							}
						}
					} else {
						// When appItems has not been loaded, presence is checked against installed
						// packages instead.
						for (String name : task.packageNames) {
							if (!task.finished
									&& AppDownloadManager
											.isPackageNameInstalled(name)) {
								toAdd = false;
								break;
							}
						}
					}
				}
					break;
				case 1:
					ChannelUtils.loadChannel();
					toAdd = false;
					break;
				case 10:
					toAdd = false;
					break;
				}
				if (task.actionType < 0 || task.actionType > 34) {
					toAdd = false;
				}

				if (task.actionType == 13) {
					toAdd = false;
				}

				if (toAdd) {
					list.add(task);
				}
			}
		}
		return list;
	}

	/**
	 * 组装基础参数
	 */
	public static String buildDeviceJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		// "vc" covers only the fields put before it. Any field added after this line is outside
		// the checksum.
		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildTaskListJson(int batchNumber,
			int maximumNumberOfRows, long taskId, long[] taskIds)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		JsonParser jsonParser = new JsonHelperBuilder().configure().create();
		String json = jsonParser.toJson(taskIds); // taskIds为null会怎么样?
		JSONArray jsonArray = new JSONArray(json);

		jsonObject.put("bg", batchNumber);
		jsonObject.put("ml", maximumNumberOfRows);
		jsonObject.put("tid", taskId);
		jsonObject.put("tis", jsonArray);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildIdsJson(long[] ids) throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		if (ids != null) {
			JsonParser jsonParser = new JsonHelperBuilder().configure().create();
			String json = jsonParser.toJson(ids);
			JSONArray jsonArray = new JSONArray(json);
			jsonObject.put("ids", jsonArray);
		} else {
			// org.json removes a key when put is given null, so "ids" is absent from the signed
			// body.
			jsonObject.put("ids", null);
		}

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	/**
	 * Stored LocalConfig values take precedence over device identifiers: email fills "imei",
	 * session fills "imsi" and mobile fills "wifi". "uid" falls back to appHelper.userId, then
	 * "0". A new random "guid" makes each body, and so each "vc", different.
	 */
	public static JSONObject buildBaseJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if (DataPool.userInfo == null) {
			DataPool.userInfo = LocalConfig.load(MyApplication.getContext());
		}
		L.w("lc=" + DataPool.userInfo);

		if (DataPool.userInfo != null
				&& !TextUtils.isEmpty(DataPool.userInfo.email)) {
			jsonObject.put("imei", DataPool.userInfo.email);
		} else {
			jsonObject.put("imei", DeviceUtils.getIMEI());
		}

		if (DataPool.userInfo != null
				&& !TextUtils.isEmpty(DataPool.userInfo.session)) {
			jsonObject.put("imsi", DataPool.userInfo.session);
		} else {
			jsonObject.put("imsi", DeviceUtils.getDeviceInfo().imsi);
		}

		if (DataPool.userInfo != null
				&& !TextUtils.isEmpty(DataPool.userInfo.mobile)) {
			jsonObject.put("wifi", DataPool.userInfo.mobile);
		} else {
			jsonObject.put("wifi", DeviceUtils.getDeviceInfo().mac);
		}

		if (DataPool.userInfo != null
				&& !TextUtils.isEmpty(DataPool.userInfo.userKey)) {
			jsonObject.put("uid", DataPool.userInfo.userKey);
		} else if (MyApplication.appHelper != null
				&& MyApplication.appHelper.userId != null) {
			jsonObject.put("uid", MyApplication.appHelper.userId);
		} else {
			jsonObject.put("uid", "0");
		}
		String nt = DeviceUtils.getMobileNetworkInfo(MyApplication.getContext()).NetwrokType;
		if (TextUtils.isEmpty(nt)) {
			nt = DeviceUtils.getDeviceInfo().networkType;
		}
		jsonObject.put("nt", nt);
		// This must run before "ri" and "up" are written, or they go out empty when the market
		// info was never loaded.
		if (TextUtils.isEmpty(resId)) {
			loadMarketInfo(MyApplication.getContext());
		}

		if (MyApplication.appHelper != null
				&& MyApplication.appHelper.dbUserId != null) {
			jsonObject.put("dbuid", MyApplication.appHelper.dbUserId);
		} else {
			jsonObject.put("dbuid", "0");
		}

		if (DataPool.userInfo != null) {
			// Null account or password values leave these keys out, since org.json drops null
			// puts.
			jsonObject.put("usns", DataPool.userInfo.userAccount);
			jsonObject.put("pwds", DataPool.userInfo.password);

			if (!TextUtils.isEmpty(DataPool.userInfo.platformName)) {
				jsonObject.put("platform", DataPool.userInfo.platformName);
			}

			if (!TextUtils.isEmpty(DataPool.userInfo.openUserId)) {
				jsonObject.put("openId", DataPool.userInfo.openUserId);
			}
		}

		jsonObject.put("fm", "fx");
		jsonObject.put("os", "Android");
		jsonObject.put("ri", resId);
		jsonObject.put("up", inviteCode);
		jsonObject.put("svi", DeviceUtils.getDeviceInfo().sdkVersion);
		jsonObject.put("dpi", ScreenScal.getDPI());
		jsonObject.put("vi", DeviceUtils.getAppVersionCode());
		jsonObject.put("it", itFlag);

		UUID uuid = UUID.randomUUID();
		jsonObject.put("guid", uuid);
		return jsonObject;
	}

	public static String buildSignedBaseJson() throws Exception {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildDeviceModelJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("mu", DeviceUtils.getDeviceInfo().manufacturer);
		jsonObject.put("mo", DeviceUtils.getDeviceInfo().model);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);

		return jsonObject.toString();
	}

	public static String buildPageJson(int page) throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("p", page);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildKeyPageJson(String key, int page)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("key", key);
		jsonObject.put("p", page);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildPingJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildStatusJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	/**
	 * 传递字段id
	 */
	public static String buildIdJson(long id) throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("id", id);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildIdPairJson(long id, long taskId)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("id", id);
		jsonObject.put("tid", taskId);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildInstalledAppsJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		JsonParser jsonParser = new JsonHelperBuilder().configure().create();
		AppDatabase.getInstance();
		ArrayList<ProgramRecord> appList = AppDatabase.toAppList(AppDatabase
				.getInstance().queryNotUploaded());
		if (appList == null) {
			appList = new ArrayList<ProgramRecord>();
		}
		String json = jsonParser.toJson(appList);
		JSONArray jsonArray = new JSONArray(json);
		jsonObject.put("ial", jsonArray);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildEmptyJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildLoginJson(String username, String password)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("user", username);
		jsonObject.put("pwd", password);
		// This is a fixed constant, not taken from any input.
		jsonObject.put("yc", 10000L);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);

		return jsonObject.toString();
	}

	public static String buildRegisterJson(String username, String password)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("user", username);
		jsonObject.put("pwd", password);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);

		return jsonObject.toString();
	}

	public static String buildOpenIdLoginJson(String id, String platform,
			String nickname, String icon, boolean male) throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("openId", id);
		jsonObject.put("platform", platform);
		if (!TextUtils.isEmpty(nickname)) {
			jsonObject.put("nick", nickname);
		}
		if (!TextUtils.isEmpty(icon)) {
			jsonObject.put("icon", icon);
		}
		jsonObject.put("male", male);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildLogJson(String msg) throws JSONException {
		JSONObject jsonObject = buildBaseJson();

		jsonObject.put("log", msg);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildSignedOnlyJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildSortedTaskJson(int maxTime) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("sor", maxTime);
		jsonObject.put("all", isAllLocked() ? 1 : 0);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildActionJson(int ac, long id) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("ac", ac);
		jsonObject.put("id", id);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildVerifyJson(String phone, int ac, String code)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("user", phone);
		jsonObject.put("type", ac);
		if (!TextUtils.isEmpty(code)) {
			jsonObject.put("yz", code);
		}
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildPageOnlyJson(int page) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("p", page);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildTypeJson(int type, int page) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("t", type);
		jsonObject.put("p", page);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildPidJson(long pid, String name, String price,
			String ratio) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("pid", pid);
		jsonObject.put("pwd", name);
		jsonObject.put("ea", price);

		if (!TextUtils.isEmpty(ratio)) {
			jsonObject.put("ps", ratio);
		}
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildIdOnlyJson(long id) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("id", id);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildTaskJson(RewardTask task) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("at", task.actionType);
		jsonObject.put("id", task.taskId);
		if (task.packageNames != null) {
			// Only the first package name is sent. A non-null packageNames must have at least one
			// element here.
			jsonObject.put("pn", task.packageNames[0]);
		}
		jsonObject.put("m", task.coins);
		jsonObject.put("ac", task.actionCount);

		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildTaskReportJson(int actionType, long taskId,
			String packageName, int coins, int actionCount)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("at", actionType);
		jsonObject.put("id", taskId);
		if (packageName != null) {
			jsonObject.put("pn", packageName);
		}
		jsonObject.put("m", coins);
		jsonObject.put("ac", actionCount);

		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildAdActionJson(String packageName, int count)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		// Ad actions are sent with fixed type 27, id -5 and 0 coins.
		jsonObject.put("at", 27);
		jsonObject.put("id", -5L);
		String pn = null;
		if (!TextUtils.isEmpty(pn)) {
			jsonObject.put("pn", pn);
		}

		if (!TextUtils.isEmpty(packageName)) {
			jsonObject.put("pa", packageName);
		}
		jsonObject.put("m", 0);
		jsonObject.put("ac", count);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildPaJson(int actionType, long taskId, String pa)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("at", actionType);
		jsonObject.put("id", taskId);

		if (!TextUtils.isEmpty(pa)) {
			jsonObject.put("pa", pa);
		}
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildHomeJson(ArrayList<String> appNames,
			ArrayList<String> dislikeAppNames, AppInfo pa)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		if (appNames != null && appNames.size() > 0) {
			JsonParser jp = new JsonParser();
			String json = jp.toJson(appNames);
			jsonObject.put("al", new JSONArray(json));
		}
		if (dislikeAppNames != null && dislikeAppNames.size() > 0) {
			JsonParser jp = new JsonParser();
			String json = jp.toJson(dislikeAppNames);
			jsonObject.put("dl", new JSONArray(json));
		}
		if (pa != null) {
			JsonParser jp = new JsonParser();
			String json = jp.toJson(pa);
			jsonObject.put("home", new JSONObject(json));
		}
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildQualityFeedbackJson(ArrayList<String> names,
			ArrayList<String> contents, QualityFeedback feedback)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		JsonParser jp = new JsonParser();
		if (names != null) {
			jsonObject.put("nl", new JSONArray(jp.toJson(names)));
		}
		if (contents != null) {
			jsonObject.put("cl", new JSONArray(jp.toJson(contents)));
		}
		if (feedback != null) {
			jsonObject.put("qf", new JSONObject(jp.toJson(feedback)));
		}
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildVerifiedJson() throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildProfileJson(String phone, String qq,
			String wechat, String nickname, boolean male, int year)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("tel", phone);
		jsonObject.put("qq", qq);
		jsonObject.put("pay", wechat);
		jsonObject.put("nick", nickname);
		jsonObject.put("male", male);
		jsonObject.put("by", year);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildPasswordChangeJson(String oldPassword,
			String newPassword) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		if (!TextUtils.isEmpty(oldPassword)) {
			jsonObject.put("opd", oldPassword);
		}
		if (!TextUtils.isEmpty(newPassword)) {
			jsonObject.put("npd", newPassword);
		}
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		return jsonObject.toString();
	}

	public static String buildContactJson(String tel, String qq,
			String wechat, String hhh, String mail) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("cn", tel);
		jsonObject.put("ct", qq);
		jsonObject.put("cc", wechat);
		jsonObject.put("ca", hhh);
		jsonObject.put("pc", mail);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildContactByIdJson(long id, String tel, String qq,
			String wechat, String hhh, String mail) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("id", id);
		jsonObject.put("cn", tel);
		jsonObject.put("ct", qq);
		jsonObject.put("cc", wechat);
		jsonObject.put("ca", hhh);
		jsonObject.put("pc", mail);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildQqFeedbackJson(String qq, String content)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		if (!TextUtils.isEmpty(qq)) {
			jsonObject.put("qq", qq);
		}
		jsonObject.put("fb", content);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String buildGuideJson(int day, boolean use)
			throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("gd", day);
		jsonObject.put("gu", use);

		String md5 = Encript.md5(jsonObject.toString());
		jsonObject.put("vc", md5);
		L.i(jsonObject.toString());

		return jsonObject.toString();
	}

	public static String buildIdLogJson(long id) throws JSONException {
		JSONObject jsonObject = buildBaseJson();
		jsonObject.put("id", id);
		jsonObject.put("vc", Encript.md5(jsonObject.toString()));
		L.i(jsonObject.toString());
		return jsonObject.toString();
	}

	public static String md5Of(JSONObject jsonObject) {
		return Encript.md5(jsonObject.toString());
	}

	private static boolean isAppLoaded() {
		return getPrefs().getBoolean("appLoad", false);
	}

	public static void saveHost() {
		getPrefs().edit().putString("host", ServerApi.getHost()).commit();
	}

	/**
	 * 加密保存当前用户信息
	 */
	public static void saveTencentToken() {
		// MyApplication.appHelper must be non-null. Its string form is stored encrypted so that
		// loadTencentToken can decrypt it and parse it as UserInfo.
		getPrefs().edit()
				.putString("tencentToken",
						EncryptHelpr.encrypt(MyApplication.appHelper.toString()))
				.commit();
	}

	public static UserInfo loadTencentToken() {
		// A decrypt or parse failure is treated the same as a missing token and returns null.
		try {
			String token = getPrefs().getString("tencentToken", null);
			if (token != null) {
				String t = EncryptHelpr.decrypt(token);
				return new JsonParser().fromJson(t, UserInfo.class);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getHost() {
		return getPrefs().getString("host", null);
	}

	public static void setLock(boolean enabled) {
		getPrefs().edit().putBoolean("lock", enabled).commit();
	}

	/**
	 * This defaults to true until setLock stores a value.
	 */
	public static boolean isLocked() {
		return getPrefs().getBoolean("lock", true);
	}

	public static void setNotification(boolean enabled) {
		getPrefs().edit().putBoolean("noti", enabled).commit();
	}

	/**
	 * This defaults to true until setNotification stores a value.
	 */
	public static boolean isNotificationOn() {
		return getPrefs().getBoolean("noti", true);
	}

	public static void setLeftShown() {
		getPrefs().edit().putBoolean("left", true).commit();
	}

	public static boolean isLeftShown() {
		return getPrefs().getBoolean("left", false);
	}

	public static void setRightShown() {
		getPrefs().edit().putBoolean("right", true).commit();
	}

	public static boolean isRightShown() {
		return getPrefs().getBoolean("right", false);
	}

	public static void saveExperience(ProductResult pr) {
		getPrefs().edit().putString("experience", pr.toString()).commit();
	}

	public static ProductResult loadExperience() {
		String e = getPrefs().getString("experience", null);
		return e == null ? null : JsonUtils.getJson(e, ProductResult.class);
	}

	public static void clearExperience() {
		if (prefs == null) {
			loadPrefs();
		}
		prefs.edit().remove("experience").commit();
	}

	/**
	 * The stored form is comma-separated ids. An empty or missing value gives an empty list, and a
	 * non-numeric part throws NumberFormatException.
	 */
	public static ArrayList<Long> loadDislikeIds() {
		if (prefs == null) {
			loadPrefs();
		}
		ArrayList<Long> ids = new ArrayList<Long>();
		String str = prefs.getString("dislikeAppID", null);
		if (!TextUtils.isEmpty(str)) {
			String arr[] = str.split(",");
			for (String a : arr) {
				ids.add(Long.valueOf(a));
			}
			return ids;
		}
		return ids;
	}

	/**
	 * An empty or null list returns early and leaves the previously stored ids in place. Example:
	 * [3, 7] is stored as "3,7".
	 */
	public static void saveDislikeIds(ArrayList<Long> ids) {
		if (prefs == null) {
			loadPrefs();
		}
		if (ids == null || ids.size() == 0) {
			return;
		}
		String str = "";
		for (long id : ids) {
			str = str + id + ",";
		}
		str = str.substring(0, str.length() - 1);
		prefs.edit().putString("dislikeAppID", str).commit();
	}

	/**
	 * This reads prefs directly and defaults to true.
	 */
	public static boolean isAllLocked() {
		return prefs.getBoolean("allLock", true);
	}

	public static void setAllLocked() {
		prefs.edit().putBoolean("allLock", true).commit();
	}

	/**
	 * A login is complete with a stored account and password, or with a third-party platform name
	 * and open id.
	 */
	public static boolean isLoginComplete() {
		if (DataPool.userInfo == null) {
			DataPool.userInfo = LocalConfig.load(MyApplication.getContext());
		}
		L.w("DataPool.lc = " + DataPool.userInfo);
		boolean f = DataPool.userInfo != null
				&& (!TextUtils.isEmpty(DataPool.userInfo.userAccount)
						&& !TextUtils.isEmpty(DataPool.userInfo.password) || hasUserInfo());
		return f;
	}

	/**
	 * Beyond a completed login, userName must be empty or contain '@', and phone must be empty.
	 * MyApplication.appHelper must be non-null here.
	 */
	public static boolean isAccountReady() {
		return isLoginComplete()
				&& (TextUtils.isEmpty(MyApplication.appHelper.userName) || MyApplication.appHelper.userName
						.indexOf('@') >= 0)
				&& TextUtils.isEmpty(MyApplication.appHelper.phone);
	}

	public static boolean hasUserInfo() {
		if (DataPool.userInfo == null) {
			DataPool.userInfo = LocalConfig.load(MyApplication.getContext());
		}
		L.w("DataPool.lc = " + DataPool.userInfo);
		return DataPool.userInfo != null
				&& !TextUtils.isEmpty(DataPool.userInfo.platformName) && !TextUtils
						.isEmpty(DataPool.userInfo.openUserId);
	}

	public static void setUserSetLock() {
		prefs.edit().putBoolean("userSetLock", true).commit();
	}

	/**
	 * This is also true when appHelper has not been created yet, so reports still go out during
	 * early startup.
	 */
	public static boolean isNotTestMode() {
		return MyApplication.appHelper == null
				|| !MyApplication.appHelper.unionMember;
	}

	public static void setToutiaoCount(int iCount) {
		toutiaoCount = iCount;
		prefs.edit().putInt("toutiao", toutiaoCount).commit();
	}

	public static void setMeituCount(int iCount) {
		meituCount = iCount;
		prefs.edit().putInt("meitu", meituCount).commit();
	}

	/**
	 * -1 is different from the 0 the daily reset writes, so code reading meituCount can tell an
	 * explicit reset from a new day.
	 */
	public static void resetMeituCount() {
		prefs.edit().putInt("meitu", meituCount = -1).commit();
	}
}
