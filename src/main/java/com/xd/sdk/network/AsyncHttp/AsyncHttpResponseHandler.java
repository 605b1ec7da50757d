package com.xd.sdk.network.AsyncHttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the events of one request: onStart, then onSuccess (2xx reply) or onFailure (any
 * other status, or no reply), then onFinish. The events run on the Looper of the thread that
 * built the handler, or on the main Looper when that thread has none.
 */
public class AsyncHttpResponseHandler {

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	private final Handler handler;

	private volatile boolean cancelled;

	public AsyncHttpResponseHandler() {
		// A pool thread has no Looper, so a handler built there delivers on the main thread.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				// Also drops messages queued before cancel() but not yet handled.
				if (!cancelled) {
					AsyncHttpResponseHandler.this.handleMessage(msg);
				}
			}
		};
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	/**
	 * content is the body of a non-2xx reply, null when no reply arrived.
	 */
	public void onFailure(HttpFailureException error, String content) {
		// Subclasses that ignore the body override only onFailure(HttpFailureException).
		onFailure(error);
	}

	public void onFailure(HttpFailureException error) {
	}

	/**
	 * No event of this handler is sent or handled after this call.
	 */
	public void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, responseBody));
	}

	protected void sendFailureMessage(HttpFailureException e, String responseBody) {
		// The exception and the body travel together in one Object[], unpacked in the same order
		// below.
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, responseBody }));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void handleSuccessMessage(String responseBody) {
		onSuccess(responseBody);
	}

	protected void handleFailureMessage(HttpFailureException e, String responseBody) {
		onFailure(e, responseBody);
	}

	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			handleSuccessMessage((String) msg.obj);
			break;
		case FAILURE_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			handleFailureMessage((HttpFailureException) response[0], (String) response[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	protected void sendMessage(Message msg) {
		// Once cancelled, nothing further is queued.
		if (!cancelled) {
			handler.sendMessage(msg);
		}
	}

	protected Message obtainMessage(int responseMessage, Object response) {
		// Messages come from the Handler's pool, not built fresh each time.
		return handler.obtainMessage(responseMessage, response);
	}
}
