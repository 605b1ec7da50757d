package com.valmetra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.dalrozo.vj.VjTestBase;
import com.valmetra.sdk.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.Await;

/**
 * An offer's detail page — the page hands its offer to the screen (wst.checkCpi), the app is downloaded by the system
 * DownloadManager (a shadow that fetches nothing: the test fetches the file and completes the download as the system
 * does), installed, and its installation claims the experience rebate on the server.
 */
public class TaskDetailsActivityTest extends VjTestBase {

	/** The offer's detail page from the wall's list, on a network of that type, once its download button shows. */
	private TaskDetailsActivity openOffer(int networkType) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				networkType, 0, true, NetworkInfo.State.CONNECTED));
		TaskWallActivity wall = follow(openTask(4189), TaskWallActivity.class);
		WebView list = wall.findViewById(R.id.adVer_webView);
		String href = page(shadowOf(list).getLastLoadedUrl()).split("href=\"")[1].split("\"")[0].replace("&amp;", "&");
		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, backend.url() + "adwall/" + href);
		TaskDetailsActivity detail = follow(wall, TaskDetailsActivity.class);
		WebView web = detail.findViewById(R.id.adVer_webView);
		String cpi = page(shadowOf(web).getLastLoadedUrl()).split("checkCpi\\('")[1].split("'\\)")[0];
		((TaskDetailsActivity) shadowOf(web).getJavascriptInterface("wst")).checkCpi(cpi); // the page's script; Robolectric runs none
		Button state = detail.findViewById(R.id.cpi_btn_state);
		Await.until(() -> state.getText().toString().equals("立即下载"), "the offer's download button");
		return detail;
	}

	@Test
	public void downloadsTheOffersAppAndItsInstallClaimsTheExperienceRebate() throws Exception {
		TaskDetailsActivity detail = openOffer(ConnectivityManager.TYPE_WIFI); // on a mobile network it asks first
		Button state = detail.findViewById(R.id.cpi_btn_state);
		float coins = backend.server.accounts.byId(Long.parseLong(userId)).coins;

		state.performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = shadowOf(dm).getRequestCount() - 1; // the ids count from 0
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals(backend.url() + "adwall/apk/7", request.getUri().toString());
		// the public Downloads folder, which on a device lies in the external storage (Robolectric gives the two other folders)
		File apk = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + request.getDestination().getLastPathSegment());
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), get(request.getUri().toString()));
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Await.until(() -> state.getText().toString().equals("安装应用"), "the install step");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("file://" + apk, install.getDataString());

		install("com.example.game");
		Await.until(() -> backend.server.accounts.byId(Long.parseLong(userId)).coins == coins + 800, "the experience rebate");
		assertTrue(page(backend.url() + "adwall/mobileHistoryList.do?user_id=" + userId).contains("消消乐")); // started offers
	}

	/** On a mobile network the download asks first, and starts once the user goes on. */
	@Test
	public void onAMobileNetworkTheDownloadStartsOnceTheUserGoesOn() {
		TaskDetailsActivity detail = openOffer(ConnectivityManager.TYPE_MOBILE);
		detail.findViewById(R.id.cpi_btn_state).performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(dm).getRequestCount());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.offwow_3G_netwrok_tips), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(backend.url() + "adwall/apk/7", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	/** Back on a page that the offer's page led to returns to the page before it. */
	@Test
	public void backReturnsToThePageBefore() {
		TaskDetailsActivity detail = openOffer(ConnectivityManager.TYPE_WIFI);
		WebView web = detail.findViewById(R.id.adVer_webView);
		shadowOf(web).pushEntryToHistory(web.getUrl()); // the history the engine keeps of the loaded pages; Robolectric keeps none
		for (String page : new String[] { "help.do", "feedback.do" }) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.url() + "adwall/" + page);
			shadowOf(web).pushEntryToHistory(web.getUrl());
		}
		detail.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(backend.url() + "adwall/help.do", web.getUrl());
	}
}
