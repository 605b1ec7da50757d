/*
 * Builds Apache HttpClient instances with 60-second connect and read timeouts, routing them
 * through the system default proxy when DeviceUtils.isWAPNetwork() returns true.
 */
package com.xd.sdk.utils;

import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {

	/**
	 * Timeouts in milliseconds, so 60000 is 60 s; the first bounds connection setup, the second
	 * each wait for socket data.
	 */
	private static int SET_CONNECTION_TIMEOUT = 60000;

 private static int SET_SOCKET_TIMEOUT = 60000;
	public static void setProxy(HttpClient httpClient) {
		if (!DeviceUtils.isWAPNetwork()) {
			return;
		}
		String proxyHost = Proxy.getDefaultHost();
		// A null or empty default host means no proxy is set, so the client keeps a direct route.
		if ((proxyHost != null) && (!proxyHost.equals(""))) {
			HttpHost proxyHttpHost = new HttpHost(proxyHost,
					Proxy.getDefaultPort());
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxyHttpHost);
		}
	}
	
	public static HttpClient getHttpClient(){
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				HttpUtil.SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams,
				HttpUtil.SET_SOCKET_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpUtil.setProxy(httpClient);
		return httpClient;
	}
}
