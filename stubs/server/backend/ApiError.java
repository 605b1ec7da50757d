/*
 * Stand-in for the app's backend server: a refusal. It is answered with a non-2xx status and an encrypted
 * unnamed.DialogMessage ({"code", "msg"}): code -1 = not logged in, -2 = already done today.
 */
package backend;

import com.google.gson.JsonObject;

public final class ApiError extends Exception {
	public final int code;

	public ApiError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	JsonObject toMessage() {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", getMessage());
		return o;
	}
}
