/*
 * Stand-in for the app's backend server: small builders for the JSON replies.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class J {
	/** An object from key, value pairs; values are turned into JSON as Gson does (null values are left out). */
	public static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], of(kv[i + 1]));
			}
		}
		return o;
	}

	/** An array of the given items (an Iterable is spread). */
	public static JsonArray a(Object... items) {
		JsonArray a = new JsonArray();
		for (Object item : items) {
			if (item instanceof Iterable && !(item instanceof JsonElement)) {
				for (Object x : (Iterable<?>) item) {
					a.add(of(x));
				}
			} else {
				a.add(of(item));
			}
		}
		return a;
	}

	public static JsonElement of(Object v) {
		return v instanceof JsonElement ? (JsonElement) v : Backend.GSON.toJsonTree(v);
	}

	/** Page p (0-based) of size n of a list, with cp/tp and the list under key. */
	public static JsonObject page(java.util.List<?> all, int p, int n, String key) {
		int tp = Math.max(1, (all.size() + n - 1) / n);
		java.util.List<?> part = all.subList(Math.min(all.size(), Math.max(0, p) * n), Math.min(all.size(), (Math.max(0, p) + 1) * n));
		return o("cp", p, "tp", tp, key, a(part));
	}
}
