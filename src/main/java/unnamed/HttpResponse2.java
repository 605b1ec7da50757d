/*
 * Carries one HTTP response: request URL, body, status code, headers, and redirect, cache and
 * completion flags. JsonResponseListener reads the code, URL and body.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class HttpResponse2 {
	
	public HttpResponse2() {
		headers = new HashMap<String, Object>();
	}

	public HttpResponse2(String url) {
		super();
		this.url = url;
		this.redirectCount = 0;
		this.fromCache = false;
		this.finished = false;
		this.headers = new HashMap<String, Object>();
	}

	private String url;
	private String body;
	/**
	 * Stays -1 until setCode is called, so a response that was never filled in fails the 200 check
	 * in JsonResponseListener.
	 */
	private int code = -1;
	private int redirectCount;
	private boolean fromCache;
	private boolean finished;
	private Map<String, Object> headers;

	public String getUrl() {
		return url;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void putHeader(String key, String value) {
		if (headers != null)
			headers.put(key, value);
	}

}
