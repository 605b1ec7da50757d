package com.xd.sdk.network.AsyncHttp;

/**
 * A failed request: a non-2xx reply (getStatusCode() is its HTTP status and the message its reason
 * phrase) or a request that got no reply at all (status 0, the cause attached).
 */
public class HttpFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	/**
	 * Status 0 and no cause; ModelHttpResponseHandler uses it for a body that gives no model.
	 */
	public HttpFailureException() {
		super();
	}

	public HttpFailureException(Throwable cause) {
		super(cause);
	}

	public HttpFailureException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	/**
	 * The HTTP status of the reply, 0 when no reply arrived.
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
