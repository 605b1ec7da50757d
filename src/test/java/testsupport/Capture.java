package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import cn.eltelio.network.ApiCallback;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ApiCallback3;
import unnamed.DialogMessage;

/**
 * An app callback (ApiCallback3 of the reply class) that keeps what arrives: the model of a 2xx reply, the
 * DialogMessage of a refusal (after the app's own handling), or the failure. {@link #get()} waits for it.
 */
public class Capture<T> extends ApiCallback3<T> {
	/**
	 * Only one of these is normally set per call. reply() waits for whichever arrives first.
	 */
	public volatile T data;
	public volatile DialogMessage refused;
	public volatile HttpFailureException failure;

	public Capture(Class<T> type) {
		super(RuntimeEnvironment.getApplication());
		setResponseType(type);
	}

	@Override
	public void onSuccessData(T d) {
		data = d;
	}

	@Override
	public void handleResult(DialogMessage dm) {
		// super runs first, so the app's own refusal handling has finished before a test sees
		// `refused` set.
		super.handleResult(dm);
		refused = dm;
	}

	@Override
	public void onFailure(HttpFailureException e) {
		failure = e;
	}

	/** The 2xx model; fails the test on a refusal or a failure. */
	public T get() {
		return reply(() -> data, () -> refused, () -> failure);
	}

	/** Waits for what one of the callbacks keeps: the reply (2xx); fails the test on a refusal or a failure. */
	static <R> R reply(Supplier<R> data, Supplier<DialogMessage> refused, Supplier<HttpFailureException> failure) {
		// A 2xx reply wins even if a refusal or failure was also kept. If nothing arrives, Await
		// fails the test at its cap.
		Await.until(() -> data.get() != null || refused.get() != null || failure.get() != null, "a reply");
		if (data.get() == null) {
			// A refusal is reported in preference to a failure, with its code and message.
			fail(refused.get() != null ? "refused: code=" + refused.get().code + " " + refused.get().message
					: "failed: " + failure.get());
		}
		return data.get();
	}

	/** The same for the command endpoints (ApiCallback2: a 2xx reply is a DialogMessage, applied as the app does). */
	public static class Message extends ApiCallback2 {
		public volatile DialogMessage data;
		public volatile DialogMessage refused;
		public volatile HttpFailureException failure;

		public Message() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void applyResponse(DialogMessage dm) {
			// The app applies the reply first, so its effects are in place once get() returns.
			super.applyResponse(dm);
			data = dm;
		}

		@Override
		public void handleResult(DialogMessage dm) {
			super.handleResult(dm);
			refused = dm;
		}

		@Override
		public void onFailure(HttpFailureException e) {
			failure = e;
		}

		public DialogMessage get() {
			return reply(() -> data, () -> refused, () -> failure);
		}

		/** The refusal (non-2xx DialogMessage); fails the test when the call succeeded. */
		public DialogMessage refusal() {
			// Waits for any outcome, so an unexpected success or failure fails at once rather than
			// at the cap.
			Await.until(() -> data != null || refused != null || failure != null, "a reply");
			assertNotNull("expected a refusal, got " + (data != null ? "a reply" : "failure " + failure), refused);
			return refused;
		}
	}

	/** The same for the shop's command calls, which take an ApiCallback (its applyResponse takes "dbb" as the shop balance). */
	public static class Shop extends ApiCallback {
		public volatile DialogMessage data;
		public volatile DialogMessage refused;
		public volatile HttpFailureException failure;

		public Shop() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void applyResponse(DialogMessage dm) {
			// As in Message: the app's own handling runs before `data` is set, so get() returns
			// only after the app has applied it.
			super.applyResponse(dm);
			data = dm;
		}

		@Override
		public void handleResult(DialogMessage dm) {
			super.handleResult(dm);
			refused = dm;
		}

		@Override
		public void onFailure(HttpFailureException e) {
			failure = e;
		}

		public DialogMessage get() {
			return reply(() -> data, () -> refused, () -> failure);
		}
	}
}
