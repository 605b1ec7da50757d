package com.xd.sdk.network.AsyncHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Request fields: the query string of a GET, the form body of a POST (UTF-8, url-encoded).
 */
public class RequestParams {

	private final List<String[]> params = new ArrayList<String[]>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		// A null key or value drops the pair without an error.
		if (key != null && value != null) {
			params.add(new String[] { key, value });
		}
	}

	/**
	 * "k1=v1&k2=v2", each key and value url-encoded as UTF-8.
	 */
	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] param : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns a space into "+" and "&" into "%26": ("q", "a b&c") gives
				// "q=a+b%26c".
				sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this does not happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
