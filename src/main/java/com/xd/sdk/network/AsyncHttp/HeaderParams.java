package com.xd.sdk.network.AsyncHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Extra request headers.
 */
public class HeaderParams {

	private final List<Header> headers = new ArrayList<Header>();

	public HeaderParams() {
	}

	public void put(String name, String value) {
		// Duplicate names are kept; each becomes its own request header.
		headers.add(new BasicHeader(name, value));
	}

	public Header[] getHeaders() {
		// A new array on each call; an empty one when no header was put.
		return headers.toArray(new Header[headers.size()]);
	}
}
