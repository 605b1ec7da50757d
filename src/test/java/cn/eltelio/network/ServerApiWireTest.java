package cn.eltelio.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.Encript;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.EncryptHelpr;
import cn.eltelio.app.tools.LocalConfig;
import cn.eltelio.app.tools.UserInfo;
import kf156.application.MyApplication;
import testsupport.Await;
import testsupport.Capture;
import unnamed.GoodsInfo;
import unnamed.RewardTask;

/** What a ServerApi call puts on the wire and how the replies reach the callbacks (a loopback server started here). */
@RunWith(RobolectricTestRunner.class)
public class ServerApiWireTest {
	private HttpServer server;
	/** path → the form body received; path → {status, body} to send back. */
	private final Map<String, String> received = new ConcurrentHashMap<>();
	private final Map<String, Object[]> replies = new ConcurrentHashMap<>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// The leading slash is dropped so that paths match the keys of received and replies.
			String path = ex.getRequestURI().getPath().substring(1);
			received.put(path, new String(ex.getRequestBody().readAllBytes(), UTF_8));
			Object[] reply = replies.get(path);
			// Every path a test calls needs an entry in replies.
			byte[] body = ((String) reply[1]).getBytes(UTF_8);
			// -1 sends no body. A length of 0 would mean a chunked body of any length to
			// HttpServer.
			ex.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// The host ends in a slash, because the API appends bare paths such as TaskDetailNew.
		ServerApi.setHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// A fresh user config and helper, so that no account saved by another test is sent.
		DataPool.userInfo = new LocalConfig();
		MyApplication.appHelper = new UserInfo();
		DataPool.loadPrefs();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void aRequestIsOneEncryptedDataFieldEndingInTheMd5OfItsJsonAndRepliesArriveDecrypted() throws Exception {
		// Saved so that requests carry the account (usns) and the password hash (pwds).
		DataPool.userInfo.saveAccount("amy@example.com", Encript.md5("secret1"));
		replies.put("TaskDetailNew", new Object[] { 200, EncryptHelpr.encrypt("{\"id\":42,\"tn\":\"消消乐\",\"pn\":\"com.example.game\"}") });
		replies.put("StartUpAlarm", new Object[] { 200, EncryptHelpr.encrypt("您已累计赚取500金币") });

		GoodsInfo[] info = { null };
		ServerApi.fetchTaskDetail(42, new ApiCallback3<GoodsInfo>(RuntimeEnvironment.getApplication()) { // typed as callers type it
			@Override
			public void onSuccessData(GoodsInfo data) {
				info[0] = data;
			}

			@Override
			public void onFailure(HttpFailureException e) {
				fail("failed: " + e);
			}
		});
		String[] text = { null };
		ServerApi.startUpAlarm(new EncryptedStringHandler() {
			@Override
			public void onDecrypted(String data) {
				text[0] = data;
			}
		});

		Await.until(() -> info[0] != null && text[0] != null, "both replies");
		assertEquals(42, info[0].id);
		assertEquals("消消乐", info[0].title);
		assertEquals("com.example.game", info[0].packageName);
		assertEquals("您已累计赚取500金币", text[0]);

		// The -1 limit keeps a trailing empty part, so an empty value still splits into 2 parts.
		String[] form = received.get("TaskDetailNew").split("=", -1);
		assertEquals(2, form.length); // one field, no '&'
		assertEquals("data", form[0]);
		String json = EncryptHelpr.decrypt(URLDecoder.decode(form[1], "UTF-8"));
		// vc is the last field. It holds the MD5 of the JSON without vc, with its closing brace
		// put back: for {"id":42,…,"vc":"…"} it is the MD5 of {"id":42,…}.
		int vc = json.lastIndexOf(",\"vc\":");
		String md5 = Encript.md5(json.substring(0, vc) + "}");
		assertEquals(",\"vc\":\"" + md5 + "\"}", json.substring(vc));
		JSONObject body = new JSONObject(json);
		assertEquals(42, body.getLong("id"));
		assertEquals("amy@example.com", body.getString("usns"));
		assertEquals(Encript.md5("secret1"), body.getString("pwds"));
	}

	@Test
	public void repliesThatDoNotDecryptOrHaveNoBodyEndInOnFailure() {
		// A 200 whose body does not decrypt, a 502 with no body, and a 400 with a body: each must
		// end in onFailure.
		replies.put("TaskDetailNew", new Object[] { 200, "not encrypted" });
		replies.put("UserTask", new Object[] { 502, "" });
		replies.put("UserCredit", new Object[] { 400, "zz" });

		Capture<GoodsInfo> garbled = new Capture<>(GoodsInfo.class);
		ServerApi.fetchTaskDetail(1, garbled);
		Capture<RewardTask[]> empty = new Capture<>(RewardTask[].class);
		ServerApi.fetchUserTasks(empty);
		Capture.Message refused = new Capture.Message();
		ServerApi.fetchUserCredit(refused);

		Await.until(() -> garbled.failure != null && empty.failure != null && refused.failure != null, "three failures");
		assertEquals(502, empty.failure.getStatusCode());
		assertEquals(400, refused.failure.getStatusCode());
		assertTrue(garbled.data == null && empty.data == null && refused.data == null);
		// A 400 is an HTTP failure, not a refusal, so no DialogMessage is delivered.
		assertNull(refused.refused);
	}
}
