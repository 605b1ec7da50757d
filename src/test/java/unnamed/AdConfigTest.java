package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.app.tools.UserInfo;
import testsupport.Await;
import testsupport.LocalBackend;

/** The offer wall's calls (AdConfig's URLs through HttpClient2 and JsonResponseListener) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
	private LocalBackend backend;

	@Before
	public void start() {
		backend = LocalBackend.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** What a JsonResponseListener hands over: "ok:" + content or "error:" + message. */
	private static String call(String url) {
		final String[] out = new String[1];
		HttpClient2.request(url, new JsonResponseListener(new JsonResponseListener.ResultCallback() {
			@Override
			public void onSuccess(String data) {
				out[0] = "ok:" + data;
			}

			@Override
			public void onError(String error) {
				out[0] = "error:" + error;
			}
		}));
		Await.until(() -> out[0] != null, url);
		return out[0];
	}

	@Test
	public void signRebatePaysOnceADayAfterTheExperienceRebate() throws Exception {
		UserInfo user = backend.register("offers@example.com", "secret1");
		AdConfig.userId = user.userId;
		float coins = user.getAssets();

		JSONArray types = new JSONArray(call(AdConfig.getTaskTypeUrl()).substring(3));
		assertTrue(types.length() > 0);
		assertTrue(call(AdConfig.signRebateUrl("7")).startsWith("error:"));
		assertTrue(call(AdConfig.experienceRebateUrl("7")).startsWith("error:")); // not downloaded
		assertEquals("ok:", call(AdConfig.downloadStartUrl("7")));
		assertTrue(call(AdConfig.experienceRebateUrl("7")).startsWith("ok:"));
		assertTrue(call(AdConfig.signRebateUrl("7")).startsWith("ok:"));
		assertTrue(call(AdConfig.signRebateUrl("7")).startsWith("error:")); // once a day

		float now = backend.login("offers@example.com", "secret1").getAssets();
		assertEquals(800 + 200, now - coins, 0f);
	}
}
