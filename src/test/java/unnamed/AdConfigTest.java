package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrozo.vj.VjTestBase;

import org.json.JSONArray;
import org.junit.Test;

/** The offer wall's calls (AdConfig's URLs through HttpClient2 and JsonResponseListener) against the server stand-in. */
public class AdConfigTest extends VjTestBase {

	@Test
	public void signRebatePaysOnceADayAfterTheExperienceRebate() throws Exception {
		AdConfig.userId = userId;
		float coins = backend.server.accounts.byId(Long.parseLong(userId)).coins;

		// substring(3) drops the "ok:" that adwall() puts before a success's content.
		JSONArray types = new JSONArray(adwall(AdConfig.getTaskTypeUrl()).substring(3));
		assertTrue(types.length() > 0);
		assertTrue(adwall(AdConfig.signRebateUrl("7")).startsWith("error:"));
		assertTrue(adwall(AdConfig.experienceRebateUrl("7")).startsWith("error:")); // not downloaded
		assertEquals("ok:", adwall(AdConfig.downloadStartUrl("7")));
		assertTrue(adwall(AdConfig.experienceRebateUrl("7")).startsWith("ok:"));
		assertTrue(adwall(AdConfig.signRebateUrl("7")).startsWith("ok:"));
		assertTrue(adwall(AdConfig.signRebateUrl("7")).startsWith("error:")); // once a day

		// Two payouts, 800 and 200, from the experience and sign rebates that succeeded; refused
		// calls add nothing.
		assertEquals(800 + 200, backend.server.accounts.byId(Long.parseLong(userId)).coins - coins, 0f);
	}
}
