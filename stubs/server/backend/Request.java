/*
 * Stand-in for the app's backend server: one request as an endpoint sees it (path, query, form fields, the
 * decrypted JSON body of the encrypted calls, and the account the body's base fields log in).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {
	public final Backend server;
	public final String path;
	public final String method;
	/** The request body as sent (uploads). */
	public final byte[] raw;
	/** The decrypted JSON of an encrypted call (Backend.api); null for plain endpoints. */
	public JsonObject body;
	private final Map<String, String> query;
	private Map<String, String> form;
	private final String contentType;
	private final String host;

	Request(Backend server, HttpExchange ex, String path, byte[] raw) {
		this.server = server;
		this.path = path;
		this.method = ex.getRequestMethod();
		this.raw = raw;
		this.query = parse(ex.getRequestURI().getRawQuery());
		this.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String h = ex.getRequestHeaders().getFirst("Host");
		this.host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
	}

	/** This server's main host as the client reached it ("http://HOST:PORT/"), so replies keep it here. */
	public String selfUrl() {
		return "http://" + host + "/";
	}

	/** A query-string parameter. */
	public String query(String name) {
		return query.get(name);
	}

	/** A field of a url-encoded form body. */
	public String form(String name) {
		if (form == null) {
			form = contentType.startsWith("application/x-www-form-urlencoded")
					? parse(new String(raw, StandardCharsets.UTF_8)) : new HashMap<String, String>();
		}
		return form.get(name);
	}

	/** A query parameter or else a form field (plain endpoints). */
	public String param(String name) {
		String v = query(name);
		return v != null ? v : form(name);
	}

	/** A string field of the JSON body ("" when absent or null). */
	public String str(String key) {
		JsonElement e = body == null ? null : body.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A number field of the JSON body (0 when absent or not a number). */
	public long num(String key) {
		try {
			return Long.parseLong(str(key).trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(str(key).trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public boolean bool(String key) {
		String v = str(key);
		return v.equals("true") || v.equals("1");
	}

	/** The account the base fields log in (usns + pwds, the md5 of the password; or platform + openId), or null. */
	public Account userOrNull() {
		return server.accounts.find(str("usns"), str("pwds"), str("platform"), str("openId"));
	}

	/** The logged-in account; a request without a valid login is answered with code -1. */
	public Account user() throws ApiError {
		Account a = userOrNull();
		if (a == null) {
			throw new ApiError(-1, "请先登录");
		}
		return a;
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					m.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
				}
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // FileUploadNew's "ap" is sent without URL encoding
		}
	}
}
