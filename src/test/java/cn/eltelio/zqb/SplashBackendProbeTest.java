package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.network.ServerApi;
import testsupport.Await;
import testsupport.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashBackendProbeTest {
	private LocalBackend backend;

	@Before
	public void start() {
		backend = LocalBackend.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void theSplashFindsTheServerThroughTheSavedHostList() {
		backend.pointSplash();
		ServerApi.setHost(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Await.until(() -> backend.url().equals(ServerApi.getHost()), "the splash to take the server's host");
		assertEquals(backend.url(), ServerApi.getHost());
	}
}
