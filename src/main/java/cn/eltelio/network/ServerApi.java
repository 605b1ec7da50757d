/*
 * Builds and sends the app's HTTP requests to two servers: the main host in baseHost and the shop
 * host in dbmHost, each resolved lazily on first use by ensureHost or ensureDbmHost. Most request
 * methods follow one path: they build a JSON string, wrap it encrypted in a single data form field
 * with buildParams, and post it through postWithIp on the shared instance. For shop calls the JSON
 * is usually a base object plus fields and a trailing vc digest. postWithIp adds the public-IP
 * header once fetchPublicIp has filled publicIp. The URL getters only assemble strings from the
 * resolved host and the current user ids, and loading the class creates instance and starts the IP
 * lookups.
 */
package cn.eltelio.network;

import android.text.TextUtils;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.EncryptHelpr;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HeaderParams;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.network.AsyncHttp.ModelHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.RequestParams;
import com.xd.sdk.network.BaseAPI;
import com.xd.sdk.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kf156.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressInfo;
import unnamed.ApiResponse;
import unnamed.AppDetail;
import unnamed.AppVersion;
import unnamed.BannerPage;
import unnamed.CalculateDetail;
import unnamed.CartItem;
import unnamed.DayInfo;
import unnamed.DepositConfig;
import unnamed.ExchangeOrder;
import unnamed.GoodsInfo;
import unnamed.ItemGroups;
import unnamed.ItemPage;
import unnamed.JsonField;
import unnamed.JsonHelperBuilder;
import unnamed.ListPage;
import unnamed.LockTaskList;
import unnamed.LuckyRecordPage;
import unnamed.LuckyUserPage;
import unnamed.NoticeItem;
import unnamed.OrderPage;
import unnamed.PageResult;
import unnamed.PagedOrders;
import unnamed.PluginInfo;
import unnamed.Product;
import unnamed.QualityFeedback;
import unnamed.QualityList;
import unnamed.QuizItem;
import unnamed.QuizPaper;
import unnamed.RankPage;
import unnamed.RechargeRecordPage;
import unnamed.ReceiveRecord;
import unnamed.RewardList;
import unnamed.RewardTask;
import unnamed.RewardTaskPage;
import unnamed.StatsInfo;
import unnamed.TaskCounter;
import unnamed.TaskGroup;
import unnamed.TaskList;
import unnamed.TaskSignInfo;
import unnamed.TitledList;
import unnamed.VersionUpdate;

/**
 * Every public entry point is static and routes its network calls through the single instance held
 * below.
 */
public final class ServerApi extends BaseAPI {

	/**
	 * Assigned in the static block; every static request method calls through it, and class
	 * loading runs that block before any of them can be called.
	 */
	public static ServerApi instance = null;

	/**
	 * Main API base, null until setHost or the first ensureHost. Endpoint names such as Init are
	 * appended with no separator, so the stored value has to supply any trailing slash itself.
	 */
	private static String baseHost;
	/**
	 * Shop base, filled by setDbmHost or ensureDbmHost; unlike baseHost, an empty value counts as
	 * unset when it is resolved.
	 */
	private static String dbmHost;

	/**
	 * Trimmed body of the echo request. It stays null until that response arrives non-empty, and
	 * until then postWithIp sends no IP header.
	 */
	public static String publicIp;

	/**
	 * Raw body of the IP lookup request, kept exactly as returned; an empty or failed response
	 * leaves whatever value was there before.
	 */
	public static String ipInfo;

	/**
	 * Fires two independent asynchronous GETs: one to an IP lookup service that fills ipInfo, and
	 * one to an echo endpoint that fills publicIp. Neither waits for the other and failures are
	 * only logged, so both fields may stay null for the life of the process.
	 */
	public static void fetchPublicIp() {
		AsyncHttpResponseHandler taobaoHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);

				// Empty bodies are ignored so that a blank reply never overwrites an earlier
				// lookup.
				if (!TextUtils.isEmpty(data)) {
					ipInfo = data;
				}
				L.i("taobaoData : " + ipInfo);
			}

			@Override
			public void onFailure(HttpFailureException error, String msg) {
				super.onFailure(error, msg);
				L.i(error.getMessage() + " : " + msg);
			}
		};
		// Uses the shared instance, which is why the static block must assign instance before this
		// method is called.
		instance.get("http://ip.taobao.com/service/getIpInfo2.php?ip=myip",
				null, taobaoHandler);

		AsyncHttpResponseHandler ipHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				if (!TextUtils.isEmpty(data)) {
					publicIp = data.trim();
				}
				L.i("ip : " + publicIp);
			}

			@Override
			public void onFailure(HttpFailureException error, String msg) {
				super.onFailure(error, msg);
				L.i(error.getMessage() + " : " + msg);
			}
		};
		instance.get("http://ip-echo.example/demo/ip.asp", null, ipHandler);
	}

	// Sends the detected public IP in a header when it is known
	private void postWithIp(String url, RequestParams params,
			ApiCallback3 callback) {
		// publicIp is filled asynchronously after class load, so any request sent before that
		// reply arrives goes out without the header. TextUtils.isEmpty treats null and empty the
		// same way.
		if (!TextUtils.isEmpty(publicIp)) {
			HeaderParams ip = new HeaderParams();
			ip.put("ZQB_REAL_IP", publicIp);
			// super.post is BaseAPI's method, so requests sent this way skip the logging override
			// of post further down.
			super.post(url, ip, params, callback);
		} else {
			super.post(url, params, callback);
		}
	}

	/**
	 * Each URL getter calls ensureHost first, so it works even when no request has resolved the
	 * host yet.
	 */
	public static String getHelpUrl() {
		ensureHost();
		return baseHost + "Sys/Help";
	}

	public static String getInteractiveUrl() {
		ensureHost();
		return baseHost + "Interactive";
	}

	public static String getNoticeUrl() {
		ensureHost();
		return baseHost + "Notice";
	}

	public static String getFreeTicketUrl() {
		ensureHost();
		return baseHost + "User/FreeTicket";
	}

	/**
	 * Reads MyApplication.appHelper, so that object must already be set. Example: userId 7 and
	 * adid 42 give baseHost followed by Redirect/Ad/7/42.
	 */
	public static String getAdRedirectUrl(long adid) {
		ensureHost();
		return baseHost + "Redirect/Ad/" + MyApplication.appHelper.userId + "/"
				+ adid;
	}

	public static String getAboutUrl() {
		ensureHost();
		return baseHost + "About";
	}

	/**
	 * Replaces the main host for all later calls. Passing null makes the next ensureHost reload
	 * the host from DataPool, while an empty string is kept as it is.
	 */
	public static void setHost(String host) {
		baseHost = host;
	}

	/**
	 * Returns the raw field without calling ensureHost, so the result can be null before the first
	 * request or URL getter has run.
	 */
	public static String getHost() {
		return baseHost;
	}

	static {
		// Order matters here: fetchPublicIp calls instance.get, so instance has to be assigned
		// first or that call would hit a null reference.
		instance = new ServerApi();
		ServerApi.fetchPublicIp();
	}

	/**
	 * Only direct calls on instance, such as startUpAlarm and testUrl, pass through this logging;
	 * postWithIp calls BaseAPI's post and bypasses it.
	 */
	@Override
	public final <T, E> void post(String url, RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		L.i("url=" + url);
		super.post(url, params, responseHandler);
	}

	/**
	 * Every request body is this one form field holding the encrypted JSON, so the JSON keys never
	 * appear as separate form fields.
	 */
	private static RequestParams buildParams(String json) {
		RequestParams rs = new RequestParams();
		rs.put("data", EncryptHelpr.encrypt(json));
		return rs;
	}

	/**
	 * Exposes the same encryption that buildParams applies, for callers that place an encrypted
	 * value themselves.
	 */
	public static String encryptParam(String vs) {
		return EncryptHelpr.encrypt(vs);
	}

	/**
	 * Posts the device and model JSON to Init on the resolved main host. As in every request
	 * method here, a JSONException while building the body is only printed: the request is not
	 * sent and callback is never called.
	 */
	public static void init(ApiCallback3<UserInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceModelJson();
			L.i(baseHost + " " + json);
			instance.postWithIp(baseHost + "Init", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the same Init body to the given host instead of baseHost. baseHost is neither read nor
	 * changed here, and only setHost makes a host the default.
	 */
	public static void initWithHost(String host,
			ApiCallback3<UserInfo> callback) {
		try {
			String json = DataPool.buildDeviceModelJson();
			L.i(host + " " + json);
			instance.postWithIp(host + "Init", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * path is concatenated directly onto baseHost, just like the fixed endpoint names, and p is
	 * the page number that buildPageOnlyJson puts into the body.
	 */
	public static void fetchPage(String path, int p, ApiCallback3<RewardTaskPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPageOnlyJson(p);
			L.w(baseHost + " " + json);
			instance.postWithIp(baseHost + path, buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the device body; the reply is read as a DayInfo.
	 */
	public static void fetchSignInfo(ApiCallback3<DayInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			instance.postWithIp(baseHost + "Sign", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * text and p go into one body through buildKeyPageJson, and the reply has the same
	 * RewardTaskPage type as fetchPage.
	 */
	public static void searchApps(String text, int p, ApiCallback3<RewardTaskPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildKeyPageJson(text, p);
			instance.postWithIp(baseHost + "Search", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body comes from buildSignedOnlyJson, and the reply is parsed as an array of PluginInfo.
	 */
	public static void fetchAutoDownload(ApiCallback3<PluginInfo[]> callback) {
		try {
			ensureHost();
			String json = DataPool.buildSignedOnlyJson();
			instance.postWithIp(baseHost + "AutoDownload", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchUserTasks(ApiCallback3<RewardTask[]> callback) {
		try {
			ensureHost();
			String json = DataPool.buildEmptyJson();
			instance.postWithIp(baseHost + "UserTask", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same device body as fetchSignInfo, but to an endpoint chosen by the caller.
	 */
	public static void fetchTaskByPath(String path,
			ApiCallback3<TaskList> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			instance.postWithIp(baseHost + path, buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to TaskDetailNew with a body that carries only id; fetchTaskDetailPair uses the same
	 * endpoint with two ids.
	 */
	public static void fetchTaskDetail(long id, ApiCallback3<GoodsInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildIdJson(id);
			L.i(baseHost + "TaskDetailNew json : " + json);
			instance.postWithIp(baseHost + "TaskDetailNew", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchTaskDetailPair(long taskId, long id,
			ApiCallback3<GoodsInfo> callback) {
		try {
			ensureHost();
			// buildIdPairJson receives id first and taskId second, which is the reverse of this
			// method's parameter order.
			String json = DataPool.buildIdPairJson(id, taskId);
			L.i(baseHost + "TaskDetailNew json : " + json);
			instance.postWithIp(baseHost + "TaskDetailNew", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchGuessApp(ApiCallback3<TaskSignInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPingJson();
			instance.postWithIp(baseHost + "GuessApp", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * index, gold, credit and the deletes array travel in one body to GuessAppResult;
	 * notifyGuessApp sends an array of this kind on its own.
	 */
	public static void submitGuessResult(int index, int gold, long credit,
			long[] deletes, ApiCallback3<ReceiveRecord> callback) {
		try {
			ensureHost();
			String json = DataPool.buildTaskListJson(index, gold, credit, deletes);
			instance.postWithIp(baseHost + "GuessAppResult", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void notifyGuessApp(long[] deletes, ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildIdsJson(deletes);
			instance.postWithIp(baseHost + "GuessAppNotify", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body lists the installed apps via buildInstalledAppsJson, and the reply is an array of
	 * AppVersion.
	 */
	public static void checkUpdate(ApiCallback3<AppVersion[]> callback) {
		try {
			ensureHost();
			String json = DataPool.buildInstalledAppsJson();
			instance.postWithIp(baseHost + "Update", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchVersionUpdate(ApiCallback3<VersionUpdate> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			instance.postWithIp(baseHost + "Up", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other request methods, this uses instance.post. It therefore goes through the
	 * logging override and never carries the public-IP header.
	 */
	public static void startUpAlarm(EncryptedStringHandler callback) {
		try {
			ensureHost();
			String json = DataPool.buildStatusJson();
			instance.post(baseHost + "StartUpAlarm", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void payNotice(ApiCallback3 callback) {
		try {
			ensureHost();
			String json = DataPool.buildStatusJson();
			instance.postWithIp(baseHost + "PayNotice", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * email and pwd travel only inside the encrypted body that buildRegisterJson produces.
	 */
	public static void register(String email, String pwd,
			ApiCallback3<UserInfo> callback) {
		try {
			L.i(baseHost + "Register");
			ensureHost();
			String json = DataPool.buildRegisterJson(email, pwd);
			instance.postWithIp(baseHost + "Register", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void login(String email, String pwd,
			ApiCallback3<UserInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildLoginJson(email, pwd);
			instance.postWithIp(baseHost + "Login", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result goes to an ErrorNotifier instead of an ApiCallback type.
	 */
	public static void sendExpLog(String newInfo, ErrorNotifier notifier) {
		try {
			ensureHost();
			String json = DataPool.buildLogJson(newInfo);
			instance.postWithIp(baseHost + "ExpLog", buildParams(json), notifier);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * TaskSyn is shared by syncTask, syncTaskReport, syncTaskWithData and syncAdAction. The four
	 * differ only in the DataPool builder that shapes the body.
	 */
	public static void syncTask(RewardTask task, ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildTaskJson(task);
			L.i(json);
			instance.postWithIp(baseHost + "TaskSyn", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void syncTaskReport(ApiCallback2 callback, int type, long id,
			String token, int ad, int lan) {
		try {
			ensureHost();
			String json = DataPool.buildTaskReportJson(type, id, token, ad, lan);
			L.i(json);
			instance.postWithIp(baseHost + "TaskSyn", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchUserCredit(ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			L.i(json);
			instance.postWithIp(baseHost + "UserCredit", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * count goes into the body through buildSortedTaskJson, and the reply is parsed as a
	 * LockTaskList.
	 */
	public static void swipeTasks(int count, ApiCallback3<LockTaskList> callback) {
		try {
			ensureHost();
			String json = DataPool.buildSortedTaskJson(count);
			L.w(baseHost + "Swiping  " + json);
			instance.postWithIp(baseHost + "Swiping", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the device body to TaskList, and the reply is read as a TaskGroup.
	 */
	public static void fetchTaskGroups(ApiCallback3<TaskGroup> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			L.w(baseHost + "TaskList  " + json);
			instance.postWithIp(baseHost + "TaskList", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * type and id are packed by buildActionJson before the body is logged and posted.
	 */
	public static void sendActLog(ApiCallback2 callback, int type, long id) {
		try {
			ensureHost();
			String json = DataPool.buildActionJson(type, id);
			L.w(baseHost + "ActLog  " + json);
			instance.postWithIp(baseHost + "ActLog", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void clearExp(ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			L.w(baseHost + "ExpClear  " + json);
			instance.postWithIp(baseHost + "ExpClear", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchUserMoney(ApiCallback3<StatsInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			L.w(baseHost + "ShowUserMoney  " + json);
			instance.postWithIp(baseHost + "ShowUserMoney", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sendMsgType1 through sendMsgType4 fix msgType to 1 through 4; types 1 and 2 pass a null
	 * name.
	 */
	public static void sendMsgType1(String type, ApiCallback2 callback) {
		sendMsg(type, 1, null, callback);
	}

	public static void sendMsgType2(String type, ApiCallback2 callback) {
		sendMsg(type, 2, null, callback);
	}

	public static void sendMsgType3(String type, String name,
			ApiCallback2 callback) {
		sendMsg(type, 3, name, callback);
	}

	public static void sendMsgType4(String type, String name,
			ApiCallback2 callback) {
		sendMsg(type, 4, name, callback);
	}

	/**
	 * This is the shared body for all four wrappers: type, the numeric msgType and an optional
	 * name, posted to SendMsg.
	 */
	public static void sendMsg(String type, int msgType, String name,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildVerifyJson(type, msgType, name);
			L.w(baseHost + "SendMsg  " + json);
			instance.postWithIp(baseHost + "SendMsg", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchQualityList(ApiCallback3<QualityList> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			L.i(json);
			instance.postWithIp(baseHost + "UserQualityList", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * names and contents are passed as separate lists, together with feedback, to
	 * buildQualityFeedbackJson.
	 */
	public static void submitFeedback(ArrayList<String> names,
			ArrayList<String> contents, QualityFeedback feedback,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildQualityFeedbackJson(names, contents, feedback);
			L.i(json);
			instance.postWithIp(baseHost + "UserQualityFeedBack",
					buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchPayAppList(ApiCallback3<TitledList> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			L.i(json);
			instance.postWithIp(baseHost + "PayAppListNew", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only id, through buildIdJson, just like fetchTaskDetail but to PayAppDetail.
	 */
	public static void fetchPayAppDetail(long id, ApiCallback3<AppDetail> callback) {
		try {
			ensureHost();
			String json = DataPool.buildIdJson(id);
			instance.postWithIp(baseHost + "PayAppDetail", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * data is forwarded with type and id to buildPaJson; see syncTask for the shared TaskSyn
	 * endpoint.
	 */
	public static void syncTaskWithData(int type, long id, String data,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildPaJson(type, id, data);
			L.i(json);
			instance.postWithIp(baseHost + "TaskSyn", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * adIdStr stays a string here and goes with type to buildAdActionJson.
	 */
	public static void syncAdAction(String adIdStr, int type,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildAdActionJson(adIdStr, type);
			L.i(json);
			instance.postWithIp(baseHost + "TaskSyn", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body comes from buildVerifiedJson rather than buildDeviceJson.
	 */
	public static void fetchRecommend(ApiCallback3<TaskCounter> callback) {
		try {
			ensureHost();
			String json = DataPool.buildVerifiedJson();
			instance.postWithIp(baseHost + "Recommend", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * buildProfileJson takes telephone, qq and email in that order, which differs from this
	 * method's parameter order; sex and year pass through unchanged.
	 */
	public static void updateUser(String email, String telephone, String qq,
			String nickName, boolean sex, int year, ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildProfileJson(telephone, qq, email, nickName,
					sex, year);
			instance.postWithIp(baseHost + "UserUpdate", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old and new passwords travel only inside the encrypted body.
	 */
	public static void updatePassword(String oldpd, String newpd,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildPasswordChangeJson(oldpd, newpd);
			instance.postWithIp(baseHost + "PassUpdate", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the five content fields are sent, not request.id; updateAddress puts the id in front of
	 * the same five.
	 */
	public static void addAddress(AddressInfo request,
			ApiCallback3<AddressInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildContactJson(request.name,
					request.type, request.countryCode,
					request.address, request.postCode);
			instance.postWithIp(baseHost + "AddrAdd", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void updateAddress(AddressInfo complexItem,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildContactByIdJson(complexItem.id,
					complexItem.name, complexItem.type, complexItem.countryCode,
					complexItem.address, complexItem.postCode);
			instance.postWithIp(baseHost + "AddrUpdate", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void sendFeedback(String title, String body,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildQqFeedbackJson(title, body);
			instance.postWithIp(baseHost + "Feedback", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void guessGold(int gold, boolean success,
			ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildGuideJson(gold, success);
			instance.postWithIp(baseHost + "GuessGold", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchFeedbackOne(ApiCallback3<QuizItem> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			instance.postWithIp(baseHost + "FeedbackGetOne", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends id through buildIdLogJson rather than the buildIdJson that fetchPayAppDetail uses.
	 */
	public static void applyPayApp(long id, ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildIdLogJson(id);
			instance.postWithIp(baseHost + "PayAppApply", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchIndexDh(ApiCallback3<ItemGroups> callback) {
		try {
			ensureHost();
			String json = DataPool.buildDeviceJson();
			instance.postWithIp(baseHost + "IndexDh", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * vc and pageIndex are passed to buildTypeJson, and the reply is parsed as an ItemPage.
	 */
	public static void fetchShopProducts(int vc, int pageIndex,
			ApiCallback3<ItemPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildTypeJson(vc, pageIndex);
			L.i(baseHost + "ShopProducts json=" + json);
			instance.postWithIp(baseHost + "ShopProducts", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchShopOrders(int pageIndex,
			ApiCallback3<OrderPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPageJson(pageIndex);
			L.i(baseHost + "ShopOrder json=" + json);
			instance.postWithIp(baseHost + "ShopOrder", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * productId, name, contact and address are packed together by buildPidJson for ShopOrderAdd.
	 */
	public static void addShopOrder(long productId, String name,
			String contact, String address, ApiCallback2 callback) {
		try {
			ensureHost();
			String json = DataPool.buildPidJson(productId, name,
					contact, address);
			L.i(baseHost + "ShopOrderAdd json=" + json);
			instance.postWithIp(baseHost + "ShopOrderAdd", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order id is the only value sent, through buildIdOnlyJson.
	 */
	public static void fetchShopOrderDetail(long orderId,
			ApiCallback3<ExchangeOrder> callback) {
		try {
			ensureHost();
			String json = DataPool.buildIdOnlyJson(orderId);
			instance.postWithIp(baseHost + "ShopOrderDetail", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchFeedbackList(int page,
			ApiCallback3<QuizPaper> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPageJson(page);
			instance.postWithIp(baseHost + "FeedbackGetList", buildParams(json),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * fetchCredits, fetchInvites, fetchShopOrders and fetchFeedbackList all send the same
	 * buildPageJson body and differ only in endpoint and reply type.
	 */
	public static void fetchCredits(int page,
			ApiCallback3<RankPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPageJson(page);
			L.i(baseHost + "Credits json=" + json);
			instance.postWithIp(baseHost + "Credits", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchInvites(int page, ApiCallback3<ListPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPageJson(page);
			L.i(baseHost + "Invites json=" + json);
			instance.postWithIp(baseHost + "Invites", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * regFirst is forwarded to buildOpenIdLoginJson along with the ms, qq, email and uidStr
	 * strings.
	 */
	public static void thirdLogin(String ms, String qq, String email,
			String uidStr, boolean regFirst, ApiCallback3<UserInfo> callback) {
		try {
			ensureHost();
			String json = DataPool.buildOpenIdLoginJson(ms, qq, email, uidStr,
					regFirst);
			L.i(baseHost + "Thirdlogin json=" + json);
			instance.postWithIp(baseHost + "Thirdlogin", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: userId 7 and id 3 give baseHost followed by PayAppUpLoad?uid=7&id=3.
	 */
	public static String getPayAppUploadUrl(long id) {
		ensureHost();
		return baseHost + "PayAppUpLoad?uid=" + MyApplication.appHelper.userId
				+ "&id=" + id;
	}

	/**
	 * timestamp is sent as adid and fileSize as tid. Example: userId 7, timestamp 100 and fileSize
	 * 2048 give FileUploadNew?userid=7&adid=100&tid=2048 after baseHost.
	 */
	public static String getFileUploadUrl(long timestamp, long fileSize) {
		ensureHost();
		return baseHost + "FileUploadNew?userid=" + MyApplication.appHelper.userId
				+ "&adid=" + timestamp + "&tid=" + fileSize;
	}

	/**
	 * apkTitle is appended as given after the query built by getFileUploadUrl, which has already
	 * run ensureHost.
	 */
	public static String getFileUploadUrlWithAp(long timestamp, long fileSize,
			String apkTitle) {
		return getFileUploadUrl(timestamp, fileSize) + "&ap=" + apkTitle;
	}

	public static String getFileRedirectUrl(long id) {
		ensureHost();
		return baseHost + "Redirect/File2/" + MyApplication.appHelper.userId + "/"
				+ id;
	}

	/**
	 * Only a null host is reloaded from DataPool, so an empty value set earlier stays in place.
	 * Every call logs the host.
	 */
	private static void ensureHost() {
		if (baseHost == null) {
			baseHost = DataPool.getHost();
		}
		L.i("host=" + baseHost);
	}

	/**
	 * The user id is the last path segment, with no query string.
	 */
	public static String getUserPhotoUrl() {
		ensureHost();
		return baseHost + "UpUserPhoto/index/" + MyApplication.appHelper.userId;
	}

	/**
	 * name is appended after a fixed UpLoadFile/ShareIcon/ path inside the url query value.
	 */
	public static String getSharePhotoUrl(String name) {
		ensureHost();
		return baseHost + "SharePhoto?url=UpLoadFile/ShareIcon/" + name;
	}

	public static String getShareUrl(String path) {
		ensureHost();
		if (!TextUtils.isEmpty(MyApplication.appHelper.shareUrl)
				&& (MyApplication.appHelper.shareUrl.toLowerCase().startsWith("http://")
						|| MyApplication.appHelper.shareUrl.toLowerCase().startsWith("https://")))
			return MyApplication.appHelper.shareUrl + "ShareUrl?url=index.htm?" + path;
		else
			return baseHost + "ShareUrl?url=index.htm?" + path;
	}

	/**
	 * p is sent through buildPageJson, and the reply is parsed as a BannerPage.
	 */
	public static void fetchShareList(int p, ApiCallback3<BannerPage> callback) {
		try {
			ensureHost();
			String json = DataPool.buildPageJson(p);
			L.i(baseHost + "ShareList json=" + json);
			instance.postWithIp(baseHost + "ShareList", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Shop API on the separate dbm host
	public static void setDbmHost(String host) {
		// An empty host passed here makes ensureDbmHost fall back to the dh list or the built-in
		// host on the next shop call.
		dbmHost = host;
		L.w("dbmHost=" + host);
	}

	/**
	 * Unlike ensureHost, an empty dbmHost counts as unset. The first entry of appHelper.dhList
	 * wins, and the built-in shop host is used only when that array is null or empty.
	 */
	private static void ensureDbmHost() {
		if (TextUtils.isEmpty(dbmHost)) {
			if (MyApplication.appHelper.dhList != null
					&& MyApplication.appHelper.dhList.length > 0) {
				// The choice is stored, so later changes to dhList have no effect until dbmHost is
				// cleared through setDbmHost.
				dbmHost = MyApplication.appHelper.dhList[0];
			} else {
				dbmHost = "http://api.shop.example/";
			}
		}
	}

	/**
	 * url is used as the base instead of dbmHost, which is left as it is: the splash probes before
	 * there is a user (appHelper) whose dh list ensureDbmHost reads.
	 */
	public static void testUrl(String url, AsyncHttpResponseHandler handler) {
		try {
			String json = DataPool.buildDeviceJson();
			L.i(url + "testurl json=" + json);
			// Uses instance.post, so no IP header is sent and the URL is logged by the override.
			instance.post(url + "testurl", buildParams(json), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shop-side Init: it sends the same device and model body as init, but to dbmHost.
	 */
	public static void initDbm(ApiCallback3<unnamed.AppStore> callback) {
		try {
			ensureDbmHost();
			String json = DataPool.buildDeviceModelJson();
			L.i(dbmHost + "init json=" + json);
			instance.postWithIp(dbmHost + "init", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmShopIndex(ApiCallback3<unnamed.HomeData> callback) {
		try {
			ensureDbmHost();
			String json = DataPool.buildDeviceJson();
			L.i(dbmHost + "DBShopIndex json=" + json);
			instance.postWithIp(dbmHost + "DBShopIndex", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmShopNew(int page, ApiCallback3<LuckyRecordPage> callback) {
		try {
			ensureDbmHost();
			String json = DataPool.buildPageJson(page);
			L.i(dbmHost + "DBShopNew json=" + json);
			instance.postWithIp(dbmHost + "DBShopNew", buildParams(json), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shop requests from here on mostly follow one shape: buildBaseJson, then request-specific
	 * keys, then vc.
	 */
	public static void fetchDbmOrderDetail(long id, int type,
			ApiCallback3<Product> callback) {
		try {
			ensureDbmHost();
			// buildBaseJson supplies the common fields, and the keys for this request are added on
			// top.
			JSONObject json = DataPool.buildBaseJson();
			json.put("id", id);
			json.put("np", type);
			// vc is put last because md5Of receives the object as it stands at this point, so any
			// key added after this line would not be part of what md5Of was given.
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopOrderDetail json=" + str);
			instance.postWithIp(dbmHost + "DBShopOrderDetail", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signed like fetchDbmOrderDetail, with the page number p added before vc.
	 */
	public static void fetchDbmUserRecord(long id, int type, int page,
			ApiCallback3<unnamed.BulletinPage> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			json.put("id", id);
			json.put("np", type);
			json.put("p", page);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopUserRecord json=" + str);
			instance.postWithIp(dbmHost + "DBShopUserRecord", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmIsExpired(CartItem[] pbl,
			ApiCallback3<unnamed.ReceiptInfo> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// Serialises the array to a JSON string and then parses it into a JSONArray, so pbl
			// nests as a real array; putting the string itself would send it as one quoted value.
			String pblStr = new JsonHelperBuilder()
					.configure().create().toJson(pbl);
			json.put("pbl", new JSONArray(pblStr));
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopIsExpired json=" + str);
			instance.postWithIp(dbmHost + "DBShopIsExpired", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmUsersCart(ArrayList<CartItem> items,
			boolean useAsset, int packageType,
			ApiCallback3<unnamed.ApiResponse> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			String ja = new JsonHelperBuilder()
					.configure().create().toJson(items);
			json.put("pbl", new JSONArray(ja));
			// useAsset and packageType go under the keys ub and pt.
			json.put("ub", useAsset);
			json.put("pt", packageType);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopUsersCart json=" + str);
			instance.postWithIp(dbmHost + "DBShopUsersCart", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmByClient(boolean result, String productIds,
			String oid, ApiCallback callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// The boolean is sent as 1 or 0 under st; productIds and oid go in as given under si
			// and oid.
			json.put("st", result ? 1 : 0);
			json.put("si", productIds);
			json.put("oid", oid);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopByClient json=" + str);
			instance.postWithIp(dbmHost + "DBShopByClient", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only id and page; compare fetchDbmUsersRecord, which names its id userid.
	 */
	public static void fetchDbmGetUser(long id, int page,
			ApiCallback3<LuckyUserPage> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			json.put("id", id);
			json.put("p", page);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopGetUser json=" + str);
			instance.postWithIp(dbmHost + "DBShopGetUser", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmUsersRecord(long id, int type, int page,
			ApiCallback3<RewardList> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// Unlike fetchDbmUserRecord, the id is sent as userid and the type as t.
			json.put("userid", id);
			json.put("t", type);
			json.put("p", page);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopUsersRecord json=" + str);
			instance.postWithIp(dbmHost + "DBShopUsersRecord", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmUsersZjRecord(long id, int page,
			ApiCallback3<LuckyRecordPage> callback) {
		try {
			ensureDbmHost();
			// Shares buildUserZjRecordJson with fetchDbmUsersZjRecordSelf, which passes the
			// current user's parsed dbUserId instead of an explicit id.
			String str = buildUserZjRecordJson(id, page);
			L.i(dbmHost + "DBShopUsersZJRecord json=" + str);
			instance.postWithIp(dbmHost + "DBShopUsersZJRecord", buildParams(str),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * dbUserId must be numeric. Long.valueOf throws NumberFormatException on anything else, and
	 * only JSONException is caught here.
	 */
	public static void fetchDbmUsersZjRecordSelf(int page,
			ApiCallback3<cn.eltelio.dbm.PageResult> callback) {
		try {
			ensureDbmHost();
			String str = buildUserZjRecordJson(Long
					.valueOf(MyApplication.appHelper.dbUserId), page);
			L.i(dbmHost + "DBShopUsersZJRecord json=" + str);
			instance.postWithIp(dbmHost + "DBShopUsersZJRecord", buildParams(str),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the signed body for DBShopUsersZJRecord: the base fields, userid and p, then vc over
	 * those. A JSONException propagates to the caller's catch.
	 */
	private static String buildUserZjRecordJson(long id, int page)
			throws JSONException {
		JSONObject json = DataPool.buildBaseJson();
		json.put("userid", id);
		json.put("p", page);
		json.put("vc", DataPool.md5Of(json));
		return json.toString();
	}

	public static void fetchDbmUserCode(long id,
			ApiCallback3<NoticeItem> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// The id goes under rid here, not id.
			json.put("rid", id);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopUserCode json=" + str);
			instance.postWithIp(dbmHost + "DBShopUserCode", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 计算详情 ，记录id号
	public static void fetchDbmCalculateDetail(long id,
			ApiCallback3<CalculateDetail> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			json.put("id", id);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopCalculateDetail json=" + str);
			instance.postWithIp(dbmHost + "DBShopCalculateDetail", buildParams(str),
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 分类列表
	public static void fetchDbmTypeIndex(long sid, int page, int sort,
			ApiCallback3<PageResult> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			json.put("sid", sid);
			json.put("p", page);
			// sid, page and sort are all present before vc is computed.
			json.put("sort", sort);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopTypeIndex json=" + str);
			instance.postWithIp(dbmHost + "DBShopTypeIndex", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmSearch(String keyword, int page,
			ApiCallback3<PageResult> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// keyword is stored under key, and JSONObject escapes it when toString runs.
			json.put("key", keyword);
			json.put("p", page);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopSearch json=" + str);
			instance.postWithIp(dbmHost + "DBShopSearch", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 充值记录
	public static void fetchDbmRechargeRecord(int page,
			ApiCallback3<RechargeRecordPage> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// Page number p is the only key added to the base fields.
			json.put("p", page);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBRechargeRecord json=" + str);
			instance.postWithIp(dbmHost + "DBRechargeRecord", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmRechargeInit(ApiCallback3<DepositConfig> callback) {
		try {
			ensureDbmHost();
			// Like initDbm, fetchDbmShopIndex and fetchDbmShopNew, this uses a ready DataPool body
			// rather than buildBaseJson plus a vc key.
			String str = DataPool.buildDeviceJson();
			L.i(dbmHost + "DBShopRechargeInit json=" + str);
			instance
					.postWithIp(dbmHost + "DBShopRechargeInit", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmRecharge(int money, int type,
			ApiCallback3<ApiResponse> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// money goes under m and type under pt, the same pt key that fetchDbmUsersCart uses
			// for packageType.
			json.put("m", money);
			json.put("pt", type);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopRecharge json=" + str);
			instance.postWithIp(dbmHost + "DBShopRecharge", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void editDbmAddress(long pid, String ea, ApiCallback c) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// pid and ea are both added before vc, so both are in what md5Of is given.
			json.put("pid", pid);
			json.put("ea", ea);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopEditAddress json=" + str);
			instance.postWithIp(dbmHost + "DBShopEditAddress", buildParams(str), c);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void confirmDbmUser(long pid, ApiCallback c) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// Signs only pid, and the reply goes to a plain ApiCallback.
			json.put("pid", pid);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopUserConfirm json=" + str);
			instance.postWithIp(dbmHost + "DBShopUserConfirm", buildParams(str), c);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses dbUserId, not userId, in the path, as the other dbm URLs do.
	 */
	public static String getDbSdImgUploadUrl(long id) {
		ensureDbmHost();
		return dbmHost + "DBSDImgUpLoad/index/" + MyApplication.appHelper.dbUserId
				+ "/" + id;
	}

	public static void uploadDbSdImg2(long appId, String title,
			String titlePic, String picList, ApiCallback c) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// appId goes under rid, titlePic under text and picList under ps.
			json.put("rid", appId);
			json.put("title", title);
			json.put("text", titlePic);
			json.put("ps", picList);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBSDImgUpLoad2 json=" + str);
			instance.postWithIp(dbmHost + "DBSDImgUpLoad2", buildParams(str), c);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void fetchDbmSdIndex(long id, long rid, int page,
			ApiCallback3<PagedOrders> callback) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// id is sent as userid and rid as id.
			json.put("userid", id);
			json.put("id", rid);
			json.put("p", page);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "DBShopSDIndex json=" + str);
			instance.postWithIp(dbmHost + "DBShopSDIndex", buildParams(str), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setDbmNick(String nick, ApiCallback c) {
		try {
			ensureDbmHost();
			JSONObject json = DataPool.buildBaseJson();
			// nick is the only request-specific key signed by vc.
			json.put("nick", nick);
			json.put("vc", DataPool.md5Of(json));
			String str = json.toString();
			L.i(dbmHost + "SetUserNick json=" + str);
			instance.postWithIp(dbmHost + "SetUserNick", buildParams(str), c);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps one entry of the shortening service's JSON array; the JsonField names tie url_long and
	 * url_short to these fields.
	 */
	private final class ShortUrlEntry {
		@JsonField(name = "url_long")
		public String longUrl;
		@JsonField(name = "url_short")
		public String shortUrl;
	}

	/**
	 * Wraps requestShortUrl for a single URL and adapts the typed result back to handler.
	 * Lifecycle calls are forwarded, success delivers the matching short URL or an empty string,
	 * and handler may be null.
	 */
	public static void shortenUrl(final String longUrl,
			final AsyncHttpResponseHandler handler) {
		ArrayList<String> tmpList = new ArrayList<String>();
		tmpList.add(longUrl);
		requestShortUrl(tmpList, new ModelHttpResponseHandler<ShortUrlEntry[], String>() {
			@Override
			public void onStart() {
				super.onStart();
				// handler may be null, so each forwarded call checks it first.
				if (handler != null) {
					handler.onStart();
				}
			}

			@Override
			public void onSuccess(Object t) {
				// The cast relies on the model handler having parsed the body as ShortUrlEntry[].
				ShortUrlEntry[] urls = (ShortUrlEntry[]) t;
				super.onSuccess(urls);
				L.w("long2short onSuccess len=" + urls.length);
				for (ShortUrlEntry url : urls) {
					L.w(url.longUrl + " " + url.shortUrl);
					// The first entry whose long URL equals the input wins. When none matches, the
					// empty string below is delivered, so callers see success even without a
					// shortened URL.
					if (longUrl.equals(url.longUrl)) {
						if (handler != null) {
							handler.onSuccess(url.shortUrl);
							return;
						}
					}
				}
				if (handler != null) {
					handler.onSuccess("");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (handler != null) {
					handler.onFinish();
				}
			}

			@Override
			public void cancel() {
				// Cancelling this wrapper also cancels handler, which keeps the caller's handler
				// in step.
				super.cancel();
				if (handler != null) {
					handler.cancel();
				}
			}

			@Override
			protected void handleSuccessMessage(String responseBody) {
				// Logs the raw body after the parent's handling has run.
				super.handleSuccessMessage(responseBody);
				L.w("responseBody=" + responseBody);
			}

			@Override
			public void onFailure(HttpFailureException error, String msg) {
				// Forwards the failure to handler without calling super.onFailure.
				L.w("onFailure " + error.getMessage() + " : "
						+ msg);
				if (handler != null) {
					handler.onFailure(error, msg);
				}
			}
		});
	}

	private static void requestShortUrl(ArrayList<String> urls,
			ModelHttpResponseHandler<ShortUrlEntry[], String> handler) {
		// Each URL becomes &url_long= followed by its UTF-8 URL-encoded form; for example, the
		// list ["a b"] gives &url_long=a+b. Java always supports UTF-8, so the catch does not fire
		// for this charset.
		String params = "";
		for (String url : urls) {
			try {
				params = params + "&url_long=" + URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		L.w("http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_APP_KEY"
						+ params);
		// The query is the fixed service URL plus the parameters built above, and handler parses
		// the reply into ShortUrlEntry[].
		instance
				.get(
						"http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_APP_KEY"
								+ params, null, handler);
	}

}
