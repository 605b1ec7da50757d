/*
 * Wraps one AsyncHttpClient and passes GET and POST calls to it, with either a plain or a model
 * response handler. In the header overloads the HeaderParams is turned into its header array, or
 * null when absent, and null is passed as the client's first argument. Each constructor call
 * publishes itself in BaseAPIInstance. resetHttpClient cancels and shuts down the current client
 * and puts a new one in its place, so later calls use the new client.
 */
package com.xd.sdk.network;

import com.xd.sdk.network.AsyncHttp.AsyncHttpClient;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HeaderParams;
import com.xd.sdk.network.AsyncHttp.ModelHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.RequestParams;

@SuppressWarnings("deprecation")
public class BaseAPI {
	
	/**
	 * Overwritten by every constructor call, so it points to the latest BaseAPI built.
	 */
	public static BaseAPI BaseAPIInstance = null;

	private AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * post
	 */
	public static final int MODE_POST = 0x00;

	/**
	 * get
	 */
	public static final int MODE_GET = 0x01;

	public BaseAPI() {
		super();
		BaseAPIInstance = this;
	}
	
	/**
	 * Synchronized so two resets can't interleave; a reference taken earlier from
	 * getAsyncHttpClient still points to the old, shut-down client.
	 */
	public synchronized void resetHttpClient() {
		if (client != null) {
			client.cancelRequests(true);
			client.shutdown();
		}
		
		client = new AsyncHttpClient();
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	/**
	 * 连接
	 */
	public void connect(int mode, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
	}

	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	/**
	 * 带header
	 */
	public void get(String url, HeaderParams header, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// A null HeaderParams becomes a null header array, so callers may leave it out.
		client.get(null, url, header == null ? null : header.getHeaders(),
				params, responseHandler);
	}

	/**
	 * 带header
	 */
	public void post(String url, HeaderParams header, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Unlike the GET overload, the client's POST also takes an extra argument between params
		// and handler, passed here as null.
		client.post(null, url, header == null ? null : header.getHeaders(),
				params, null, responseHandler);
	}

	/**
	 * Same as the plain overloads, but the model handler carries its T and E type arguments
	 * through to the client.
	 */
	public <T, E> void get(String url, RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		client.get(url, params, responseHandler);
	}

	public <T, E> void post(String url, RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		client.post(url, params, responseHandler);
	}

	/**
	 * 带header
	 */
	public <T, E> void get(String url, HeaderParams header,
			RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		client.get(null, url, header == null ? null : header.getHeaders(),
				params, responseHandler);
	}

	/**
	 * 带header
	 */
	public <T, E> void post(String url, HeaderParams header,
			RequestParams params,
			ModelHttpResponseHandler<T, E> responseHandler) {
		client.post(null, url, header == null ? null : header.getHeaders(),
				params, null, responseHandler);
	}
}
