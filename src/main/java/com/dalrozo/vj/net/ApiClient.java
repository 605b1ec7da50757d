package com.dalrozo.vj.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.utils.Logger;
import com.xd.sdk.network.AsyncHttp.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.AdConfig;

/**
 * The task wall's backend calls. Each call is a form POST to the app's backend host
 * (ServerApi.getHost()) under the path "vj/"; every request also carries "userid" and "appid"
 * from IVJAPI. A reply is one JSON object, handed to Callback.onSuccess as a JSONObject on the
 * main thread; callers read "result" ("1" = success) and "data" themselves. A transport error, a
 * non-200 status or a body that is not a JSON object calls onFailure instead. The wire format is
 * documented in decisions/vj-wire.md.
 */
public class ApiClient {

    /**
     * Both methods run on the main thread.
     */
    public interface Callback {
        /**
         * data is the parsed JSONObject; isCache is always false from this class.
         */
        void onSuccess(Object data, boolean isCache);

        /**
         * errCode is the HTTP status for a non-200 reply and "-1" for any exception, a JSON parse
         * error included.
         */
        void onFailure(String errCode, String errMsg);
    }

    private static final String TAG = "ApiClient";

    /** Path of the task wall under the backend host. */
    public static final String PATH = "vj/";

    /**
     * A cached pool: every call gets a thread at once, with no cap on how many run together.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static Handler mainHandler;

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The base URL of every call: the backend host plus "vj/".
     */
    public static String getBaseUrl() {
        // Read on every request rather than stored.
        return AdConfig.underHost(PATH);
    }

    /**
     * One page of tasks: share tasks in "data", app tasks in "aliad".
     */
    public void getTaskList(Context context, String page, String longitude, String latitude,
            String loadType, String keyword, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", page);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("loadtype", loadType);
        params.put("keyword", keyword);
        post("tasklist", params, callback);
    }

    /**
     * The short share link of a share task: data.shortUrl.
     */
    public void getShareUrl(Context context, String taskId, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ad", taskId);
        post("shareurl", params, callback);
    }

    /**
     * A short link for any long URL: data.shortUrl.
     */
    public void requestShortUrl(Context context, String longUrl, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("url", longUrl);
        post("shorturl", params, callback);
    }

    /**
     * Records that a task was shown in the list.
     */
    public void reportShow(Context context, String taskId, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ad", taskId);
        post("reportshow", params, callback);
    }

    /**
     * Asks the backend to approve the next step of an app task. The URL comes with the task
     * ("appclickurl"); a relative one is taken under the task wall's base URL.
     */
    public void checkTask(Context context, String checkUrl, Callback callback) {
        // Example: "/task/check?id=7" becomes getBaseUrl() + "task/check?id=7"; a null URL posts
        // to the base URL itself.
        String url = checkUrl == null ? "" : checkUrl.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
        }
        // A fresh map, because request adds userid and appid to the map it is given.
        request(url, new LinkedHashMap<String, String>(), callback);
    }

    public void getWithdrawRecords(Context context, String page, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", page);
        post("withdrawrecords", params, callback);
    }

    public void getLevelExplain(Context context, Callback callback) {
        post("levelexplain", new LinkedHashMap<String, String>(), callback);
    }

    public void getIncome(Context context, Callback callback) {
        post("income", new LinkedHashMap<String, String>(), callback);
    }

    /**
     * The amounts on offer for a withdrawal type: "1" QQ coins, "2" Alipay, "3" phone credit.
     */
    public void getRechargeOptions(Context context, String type, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", type);
        post("amounts", params, callback);
    }

    /**
     * Withdraws the chosen amount (price, in hundredths) to a phone number, QQ number or Alipay
     * account.
     */
    public void recharge(Context context, String type, String price, String phone, String qq,
            String account, String name, Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", type);
        params.put("price", price);
        params.put("phone", phone);
        params.put("qq", qq);
        params.put("account", account);
        params.put("name", name);
        post("withdraw", params, callback);
    }

    public void submitUserInfo(Context context, String sex, String page, String num, String wx,
            String interests, String ext1, String ext2, String ext3, String ext4, String ext5,
            Callback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sex", sex);
        params.put("page", page);
        params.put("num", num);
        params.put("wx", wx);
        params.put("interests", interests);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("ext3", ext3);
        params.put("ext4", ext4);
        params.put("ext5", ext5);
        post("userinfo", params, callback);
    }

    /**
     * path has no leading slash; it is appended straight after "vj/".
     */
    private void post(String path, Map<String, String> params, Callback callback) {
        request(getBaseUrl() + path, params, callback);
    }

    private void request(final String url, final Map<String, String> params, final Callback callback) {
        // Added last, so they overwrite a caller's value of the same name; the map is changed in
        // place, so each call needs its own map.
        params.put("userid", IVJAPI.getGameid());
        params.put("appid", IVJAPI.getAppid());
        // All network work runs off the calling thread; the result is posted back to the main
        // looper.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(15 * 1000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // The body is encoded as UTF-8 to match the charset declared in Content-Type.
                    byte[] body = encode(params).getBytes("UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    // This sends the request and waits; the 15 s limits apply to connecting and to
                    // each read, not to the whole call.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        deliverFailure(callback, String.valueOf(code), "HTTP " + code);
                        return;
                    }
                    String text = read(connection.getInputStream());
                    Logger.debug(TAG, url + " -> " + text);
                    // Throws when the body is not a JSON object, such as an array or an HTML page,
                    // which ends in the catch with a "-1" failure.
                    final JSONObject json = new JSONObject(text);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json, false);
                        }
                    });
                } catch (Exception e) {
                    Logger.warn(TAG, url + " failed: " + e);
                    // e.getMessage() can be null; String.valueOf turns it into the text "null", so
                    // onFailure never gets a null message.
                    deliverFailure(callback, "-1", String.valueOf(e.getMessage()));
                } finally {
                    // Runs on every path, including the early return after a non-200 status.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static void deliverFailure(final Callback callback, final String code, final String msg) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Created lazily and shared; synchronized so two worker threads never create two handlers.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static String encode(Map<String, String> params) {
        RequestParams form = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty string, so the key is still present in the form.
            form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return form.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The reply is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
