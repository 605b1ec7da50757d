package com.valmetra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalrozo.vj.VjTestBase;
import com.valmetra.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AdConfig;

/** The offer wall's help (the app's own page) and feedback and default help pages (the server's). */
public class HelpActivityTest extends VjTestBase {

	@Test
	public void showsTheAppsHelpAndTheServersPages() {
		TaskWallActivity wall = follow(openTask(4189), TaskWallActivity.class);
		wall.findViewById(R.id.tip_btn_help).performClick();
		HelpActivity help = follow(wall, HelpActivity.class);
		// The help button's page is loaded as data, not from a URL, so it is the app's own page.
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadData().data.contains("如何赚取奖励"));

		wall.findViewById(R.id.tip_btn_ideaback).performClick();
		HelpActivity feedback = follow(wall, HelpActivity.class);
		String url = shadowOf((WebView) feedback.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(AdConfig.getFeedbackUrl(), url);
		assertTrue(page(url).contains("<title>反馈</title>"));

		// Started with no extras, it falls back to the server's default help page for the
		// signed-in user.
		HelpActivity byDefault = Robolectric.buildActivity(HelpActivity.class).setup().get();
		url = shadowOf((WebView) byDefault.findViewById(R.id.webView1)).getLastLoadedUrl();
		// startsWith leaves room for further query parameters after the user id.
		assertTrue(url, url.startsWith(backend.url() + "adwall/help.do?user_id=" + userId));
		assertTrue(page(url).contains("<title>帮助</title>"));
	}
}
