package com.xd.sdk.network.AsyncHttp;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;

/**
 * Sends GET/POST requests over HttpURLConnection on its own thread pool and reports each reply to
 * its AsyncHttpResponseHandler: a 2xx status is a success with the body, any other status a
 * failure carrying the status and the body.
 */
public class AsyncHttpClient {

	private static final int DEFAULT_TIMEOUT = 10 * 1000;

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	private final ExecutorService threadPool;

	private final List<Request> requests = new CopyOnWriteArrayList<Request>();

	public AsyncHttpClient() {
		// Threads are created on demand and idle ones are reused.
		threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count;

			// Synchronized so two threads created at once never get the same number.
			public synchronized Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "AsyncHttpClient-" + (++count));
				// Daemon, so a request still running does not keep the process alive.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		get(null, url, null, params, responseHandler);
	}

	public void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		post(null, url, null, params, null, responseHandler);
	}

	/**
	 * params go into the query string; context may be null.
	 */
	public void get(Context context, String url, Header[] headers,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		// A GET never has a body, so no Content-Type is set.
		sendRequest(new Request("GET", url, headers, null, null, responseHandler));
	}

	/**
	 * params are the form body; a null contentType sends them as
	 * application/x-www-form-urlencoded. context may be null.
	 */
	public void post(Context context, String url, Header[] headers,
			RequestParams params, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		// Empty params still send an empty form body, Content-Length 0.
		String body = params == null ? "" : params.getParamString();
		sendRequest(new Request("POST", url, headers, body,
				contentType == null ? FORM_CONTENT_TYPE : contentType,
				responseHandler));
	}

	/**
	 * Cancels every pending or running request of this client; their handlers get no further
	 * event from it.
	 */
	public void cancelRequests(boolean mayInterruptIfRunning) {
		// CopyOnWriteArrayList lets this loop run while finished requests remove themselves.
		for (Request request : requests) {
			request.cancel(mayInterruptIfRunning);
		}
		requests.clear();
	}

	/**
	 * Stops the thread pool; requests already sent still run to their end.
	 */
	public void shutdown() {
		threadPool.shutdown();
	}

	private void sendRequest(Request request) {
		requests.add(request);
		// The Future is assigned after submit, so run() may start before it is set.
		request.future = threadPool.submit(request);
	}

	private final class Request implements Runnable {
		private final String method;
		private final String url;
		private final Header[] headers;
		private final String body;
		private final String contentType;
		private final AsyncHttpResponseHandler handler;

		/**
		 * Read by the pool thread and set by the caller of cancel(), hence volatile.
		 */
		private volatile boolean cancelled;
		private volatile HttpURLConnection connection;
		volatile Future<?> future;

		Request(String method, String url, Header[] headers, String body,
				String contentType, AsyncHttpResponseHandler handler) {
			this.method = method;
			this.url = url;
			this.headers = headers;
			this.body = body;
			this.contentType = contentType;
			this.handler = handler;
		}

		void cancel(boolean mayInterruptIfRunning) {
			cancelled = true;
			Future<?> f = future;
			// Null when cancel races submit; the flag still stops the request at its next check.
			if (f != null) {
				f.cancel(mayInterruptIfRunning);
			}
			HttpURLConnection c = connection;
			if (mayInterruptIfRunning && c != null) {
				// Closing the connection breaks a blocking connect or read, which a thread
				// interrupt alone would not.
				c.disconnect();
			}
		}

		private boolean isDone() {
			return cancelled || (handler != null && handler.isCancelled());
		}

		public void run() {
			try {
				// Skips requests cancelled before they got a thread; their handler never sees
				// onStart.
				if (isDone()) {
					return;
				}
				if (handler != null) {
					handler.sendStartMessage();
				}

				int status = 0;
				String reason = null;
				String responseBody = null;
				HttpFailureException failure = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					connection = conn;
					try {
						conn.setConnectTimeout(DEFAULT_TIMEOUT);
						conn.setReadTimeout(DEFAULT_TIMEOUT);
						conn.setRequestMethod(method);
						if (headers != null) {
							for (Header header : headers) {
								conn.addRequestProperty(header.getName(), header.getValue());
							}
						}
						if (body != null) {
							// The length must be in bytes, not chars: "é" is 1 char but 2 UTF-8
							// bytes.
							byte[] bytes = body.getBytes("UTF-8");
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", contentType);
							// Sends a Content-Length header and streams the body without buffering
							// it.
							conn.setFixedLengthStreamingMode(bytes.length);
							OutputStream out = conn.getOutputStream();
							try {
								out.write(bytes);
							} finally {
								out.close();
							}
						}
						status = conn.getResponseCode();
						reason = conn.getResponseMessage();
						// Any status of 400 or more throws from getInputStream(), so its body is
						// read from the error stream.
						InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
						// A charset name the platform does not know throws here and is reported
						// like a request with no reply.
						responseBody = readBody(in, charsetOf(conn.getContentType()));
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					// no reply: bad URL, refused connection, timeout, broken stream
					failure = new HttpFailureException(e);
				}

				// A request cancelled while it ran sends no success, failure or finish after its
				// start.
				if (isDone() || handler == null) {
					return;
				}
				if (failure == null && (status < 200 || status >= 300)) {
					failure = new HttpFailureException(status, reason);
				}
				if (failure == null) {
					handler.sendSuccessMessage(responseBody);
				} else {
					handler.sendFailureMessage(failure, responseBody);
				}
				handler.sendFinishMessage();
			} finally {
				// Keeps the list to pending and running requests whatever the outcome.
				requests.remove(this);
			}
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// "text/html; charset=\"GBK\"" gives GBK; without a charset parameter the body
					// is read as UTF-8.
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String readBody(InputStream in, String charset) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
