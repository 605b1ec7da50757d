package com.xd.sdk.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HeaderParams;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.network.AsyncHttp.RequestParams;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;

/** The app's HTTP client (BaseAPI over AsyncHttpClient) against a loopback server started here. */
@RunWith(RobolectricTestRunner.class)
public class BaseAPITest {
	private HttpServer server;
	/** What the server saw, by method: query or form fields, the ZQB_REAL_IP header, the content type. */
	private final Map<String, Object[]> seen = new ConcurrentHashMap<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The body is always read, so a GET with an empty body is handled the same way as a
			// POST.
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			// GET fields come from the raw query and all others from the body, so both decode
			// through form().
			String fields = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : body;
			// Entries are keyed by method, so a second request of the same method would overwrite
			// the first; each test sends at most one of each.
			seen.put(ex.getRequestMethod(), new Object[] { form(fields),
					ex.getRequestHeaders().getFirst("ZQB_REAL_IP"), ex.getRequestHeaders().getFirst("Content-Type") });
			String path = ex.getRequestURI().getPath();
			byte[] reply = ("reply " + path).getBytes(UTF_8);
			// substring(8) skips "/status/", so "/status/404" replies 404 with the usual body.
			// Every other path replies 200.
			ex.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static Map<String, String> form(String encoded) throws java.io.UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<>();
		// A null or empty query or body gives an empty map.
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			// The limit of 2 keeps any further '=' inside the value.
			String[] kv = pair.split("=", 2);
			m.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return m;
	}

	/** Keeps the events of one request and whether each ran on the main looper. */
	static class Recorder extends AsyncHttpResponseHandler {
		final List<String> events = new ArrayList<>();
		String body;
		HttpFailureException error;
		boolean onMain = true;

		private void note(String event) {
			events.add(event);
			// Once any event runs off the main looper, onMain stays false.
			onMain &= Looper.myLooper() == Looper.getMainLooper();
		}

		@Override public void onStart() { note("start"); }
		@Override public void onSuccess(String content) { note("success"); body = content; }
		@Override public void onFailure(HttpFailureException e, String content) { note("failure"); error = e; body = content; }
		@Override public void onFinish() { note("finish"); }

		boolean done() { return events.contains("finish"); }
	}

	@Test
	public void getAndPostCarryTheirFieldsAndHeadersAndTheBodyArrivesOnTheMainLooper() {
		BaseAPI api = new BaseAPI();
		HeaderParams header = new HeaderParams();
		header.put("ZQB_REAL_IP", "public-ip");
		RequestParams params = new RequestParams();
		// The values hold '+', '/', '=', a space, '&' and non-ASCII. They arrive intact only if
		// percent-encoded, since a bare '+' would decode as a space and a bare '&' would split the
		// field.
		params.put("data", "q+/w==");
		params.put("nick", "小明 & co");
		Recorder get = new Recorder();
		Recorder post = new Recorder();

		// The URL already has a query, so the GET must merge v=1 with the params.
		api.get(url("/Get?v=1"), header, params, get);
		api.post(url("/Post"), header, params, post);
		// finish is the last event, so done() means the whole sequence has been recorded.
		Await.until(() -> get.done() && post.done(), "both replies");

		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("data", "q+/w==");
		fields.put("nick", "小明 & co");
		Map<String, String> query = new LinkedHashMap<>();
		query.put("v", "1");
		query.putAll(fields);
		assertEquals(query, seen.get("GET")[0]);
		assertEquals(fields, seen.get("POST")[0]);
		assertEquals("public-ip", seen.get("GET")[1]);
		assertEquals("public-ip", seen.get("POST")[1]);
		// startsWith allows a charset parameter after the type.
		assertTrue((String) seen.get("POST")[2], ((String) seen.get("POST")[2]).startsWith("application/x-www-form-urlencoded"));

		assertEquals(Arrays.asList("start", "success", "finish"), get.events);
		assertEquals(Arrays.asList("start", "success", "finish"), post.events);
		assertEquals("reply /Get", get.body);
		assertEquals("reply /Post", post.body);
		assertTrue(get.onMain && post.onMain);
	}

	@Test
	public void errorStatusReachesOnFailureWithStatusAndBody() {
		BaseAPI api = new BaseAPI();
		Recorder notFound = new Recorder();
		Recorder unavailable = new Recorder();

		// These are the overloads without a header. The POST sends empty params.
		api.get(url("/status/404"), null, notFound);
		api.post(url("/status/503"), new RequestParams(), unavailable);
		Await.until(() -> notFound.done() && unavailable.done(), "both replies");

		assertEquals(Arrays.asList("start", "failure", "finish"), notFound.events);
		assertEquals(404, notFound.error.getStatusCode());
		// An error status still hands the reply body to onFailure.
		assertEquals("reply /status/404", notFound.body);
		assertEquals(Arrays.asList("start", "failure", "finish"), unavailable.events);
		assertEquals(503, unavailable.error.getStatusCode());
		assertEquals("reply /status/503", unavailable.body);
		assertTrue(notFound.onMain && unavailable.onMain);
	}
}
