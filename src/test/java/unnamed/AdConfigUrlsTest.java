package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.network.ServerApi;

/** The offer wall's URLs: under "adwall/" on the host the app's backend setting names, with the user, channel and language. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigUrlsTest {

	@After
	public void reset() {
		// AdConfig's fields are static, so they are reset here for later tests in the same JVM.
		AdConfig.userId = "";
		AdConfig.channel = "";
		AdConfig.currentLanguage = AdConfig.DEFAULT_LANGUAGE;
	}

	@Test
	public void urlsLieOnTheConfiguredHostAndCarryTheUserChannelAndLanguage() {
		ServerApi.setHost("http://backend.test:8081/app"); // no "/" at the end: one is added
		// The space and "&" check query encoding: they appear as "+" and "%26" in `query`.
		AdConfig.userId = "42 a&b";
		AdConfig.channel = AdConfig.getChannel(RuntimeEnvironment.getApplication()); // no OFFWOW_CHANNEL meta-data
		AdConfig.currentLanguage = AdConfig.LANGUAGE_HK;
		String query = "?user_id=42+a%26b&channel=&language=zh_HK";
		String base = "http://backend.test:8081/app/adwall/";
		assertEquals(base + "taskTypes.do" + query, AdConfig.getTaskTypeUrl());
		assertEquals(base + "mobileList.do" + query + "&type=-1", AdConfig.getTaskListUrl(-1));
		// "7?" checks that task_id is encoded too: "?" becomes "%3F".
		assertEquals(base + "signRebate.do" + query + "&task_id=7%3F", AdConfig.signRebateUrl("7?"));
		assertEquals(base + "downloadStart.do" + query + "&task_id=7", AdConfig.downloadStartUrl("7"));
		assertEquals(base + "experienceRebate.do" + query + "&task_id=7", AdConfig.experienceRebateUrl("7"));
		assertEquals(base + "help.do" + query, AdConfig.getHelpPage());
		// A host that already ends in "/" gets no second one.
		ServerApi.setHost("http://backend.test:8081/");
		assertEquals("http://backend.test:8081/adwall/feedback.do" + query, AdConfig.getFeedbackUrl());
	}
}
