package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.xd.sdk.network.AsyncHttp.RequestParams;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP GET for the task wall. The request runs on a worker thread; the callback hears
 * onStart() and then onResponse() on the main thread (code -1 and no body when the connection
 * failed).
 */
public final class HttpClient2 {
    private static final int DEFAULT_TIMEOUT = 15000;
    /**
     * One retry by default, so two attempts in all.
     */
    private static final int DEFAULT_RETRIES = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static abstract class HttpCallback {
        protected abstract void onResponse(HttpResponse2 response);

        protected void onStart() {
        }
    }

    public static void request(String url, final HttpCallback callback) {
        request(new ParamRequest(url), callback);
    }

    public static void request(final ParamRequest request, final HttpCallback callback) {
        // Posted before the worker starts on the same main handler, so onStart always runs before
        // onResponse.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        // A new thread for each request; there is no pool and no way to cancel.
        new Thread("HttpClient2") {
            @Override
            public void run() {
                final HttpResponse2 response = execute(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }.start();
    }

    static HttpResponse2 execute(ParamRequest request) {
        String url = request.getUrl();
        Map<String, String> params = request.getParams();
        if (params != null && !params.isEmpty()) {
            RequestParams query = new RequestParams();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.put(e.getKey(), String.valueOf(e.getValue()));
            }
            // Uses '&' when the URL already has a query string.
            url = url + (url.indexOf('?') < 0 ? '?' : '&') + query;
        }
        // A negative timeout or retry count means the default; 0 is taken as given, which
        // HttpURLConnection reads as no timeout.
        int timeout = request.getTimeout() < 0 ? DEFAULT_TIMEOUT : request.getTimeout();
        int attempts = 1 + (request.getRetryCount() < 0 ? DEFAULT_RETRIES : request.getRetryCount());
        HttpResponse2 response = new HttpResponse2(url);
        // Only an IOException leads to another attempt; any HTTP status, even 500, returns at
        // once.
        for (int i = 0; i < attempts; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                response.setCode(code);
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && h.getValue() != null && !h.getValue().isEmpty()) {
                        response.putHeader(h.getKey(), h.getValue().get(0));
                    }
                }
                // Statuses of 400 and up are read from the error stream, since getInputStream
                // throws for them.
                response.setBody(StreamUtils.readString(code >= 400 ? conn.getErrorStream()
                        : conn.getInputStream()));
                return response;
            } catch (IOException e) {
                e.printStackTrace();
                // Marks the failure; a later attempt that succeeds overwrites it.
                response.setCode(-1);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached only when every attempt failed, so the code is -1.
        return response;
    }
}
