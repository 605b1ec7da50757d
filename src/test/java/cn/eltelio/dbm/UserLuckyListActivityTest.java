package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.J;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.AddressActivity;
import cn.eltelio.zqb.MainActivity;
import kf156.application.MyApplication;
import testsupport.Capture;
import unnamed.PagedOrders;
import unnamed.PrizeInfo;

public class UserLuckyListActivityTest extends DbmTestBase {

	/** My winnings as the running MainActivity's handleIntent opens them (extra "" = 28), loaded. */
	private static UserLuckyListActivity openFromMain() {
		Robolectric.buildActivity(MainActivity.class).setup().newIntent(intent(MainActivity.class).putExtra("", 28));
		UserLuckyListActivity a = follow(UserLuckyListActivity.class);
		await(() -> a.adapter.getCount() > 0, "my winnings");
		return a;
	}

	private static void tapFirst(UserLuckyListActivity a) {
		ListView list = (ListView) a.pullList.getRefreshableView();
		int row = list.getHeaderViewsCount();
		list.performItemClick(firstRow(a.pullList), row, row);
	}

	@Test
	public void winningsTakeMyAddressThenTheShippedPrizeIsConfirmedReceived() {
		winPrize();
		UserLuckyListActivity a = openFromMain();
		PrizeInfo prize = a.adapter.getItem(0);
		assertEquals(0, prize.status);
		run(100);
		tapFirst(a); // no address yet: the address book opens
		assertTrue(started(AddressActivity.class).getBooleanExtra("default_checked", false));
		me().addresses.add(J.o("id", 7, "ct", "13800000000", "cn", "张三", "cc", "北京", "ca", "长安街1号", "pc", "100000"));
		backend.login(ACCOUNT, "secret1"); // the login reply carries the addresses
		tapFirst(a);
		await(() -> prize.status == 2, "the address submitted");
		assertEquals("北京长安街1号", prize.fullAddress);

		UserLuckyListActivity again = openFromMain(); // listed again: shipped
		assertEquals(3, again.adapter.getItem(0).status);
		assertEquals("张三", again.adapter.getItem(0).receiverName);
		run(100);
		View row = firstRow(again.pullList);
		assertEquals(View.VISIBLE, row.findViewById(R.id.complete).getVisibility());
		row.findViewById(R.id.complete).performClick();
		await(() -> again.adapter.getItem(0).status == 4, "the receipt confirmed");
		assertEquals(4, myPrize().status);
	}

	@Test
	public void receivedPrizeIsShownOffWithAnUploadedPicture() throws Exception {
		receivePrize();
		UserLuckyListActivity list = openFromMain();
		PrizeInfo listed = list.adapter.getItem(0);
		run(100);
		firstRow(list.pullList).findViewById(R.id.sumbit).performClick();
		Intent forShow = started(ShowSubmitActivity.class);
		ShowSubmitActivity a = open(ShowSubmitActivity.class, forShow);
		a.findViewById(R.id.addPic).performClick();
		pickPicture(a, 54, 72);
		await(() -> a.imageAdapter.getCount() == 1 && a.imageAdapter.getItems().get(0).url != null, "the picture uploaded");
		((EditText) a.findViewById(R.id.title)).setText("真的中了");
		((EditText) a.findViewById(R.id.text)).setText("保温杯收到了");
		a.findViewById(R.id.submit).performClick();
		await(a::isFinishing, "the show-off posted");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Capture<PagedOrders> shows = new Capture<PagedOrders>(PagedOrders.class);
		ServerApi.fetchDbmSdIndex(0, 3, 0, shows);
		assertEquals("保温杯收到了", shows.get().items.get(0).summary);
		assertEquals(a.imageAdapter.getItems().get(0).url, shows.get().items.get(0).sourceUnit);

		shadowOf(list).receiveResult(forShow, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		await(() -> list.adapter.getItem(0) != listed, "the winnings reloaded");
	}

	/**
	 * A photo taken while the system recreated the show-off screen is uploaded; a picture whose upload fails leaves
	 * the grid, and the show-off is posted with the rest.
	 */
	@Test
	public void aPhotoTakenAcrossARecreateIsKeptAndAFailedUploadLeavesTheGrid() throws Exception {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		receivePrize();
		UserLuckyListActivity list = openFromMain();
		run(100);
		firstRow(list.pullList).findViewById(R.id.sumbit).performClick();
		ActivityController<ShowSubmitActivity> screen = Robolectric.buildActivity(ShowSubmitActivity.class, started(ShowSubmitActivity.class)).setup();
		screen.get().findViewById(R.id.addPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the camera
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Files.copy(new File(picture(54, 72).getPath()).toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		screen.recreate(); // while the camera is in front
		ShowSubmitActivity a = screen.get();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> a.imageAdapter.getCount() == 1 && a.imageAdapter.getItems().get(0).url != null, "the photo uploaded");

		backend.server.plain("dbm/DBSDImgUpLoad/index/*", req -> Backend.Reply.status(503, "busy"));
		a.findViewById(R.id.addPic).performClick();
		pickPicture(a, 54, 72);
		await(() -> a.imageAdapter.getCount() == 1, "the failed picture off the grid");
		((EditText) a.findViewById(R.id.title)).setText("真的中了");
		((EditText) a.findViewById(R.id.text)).setText("保温杯收到了");
		a.findViewById(R.id.submit).performClick();
		await(a::isFinishing, "the show-off posted");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** The system's media provider as far as a camera request needs it (Robolectric has none): a scanned file keeps its own uri. */
	public static class MediaScanner extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The results poll of the running app (MainActivity) finds the period this user won: the notice, once; it leads to my winnings. */
	@Test
	public void prizeNoticeLeadsToMyWinnings() {
		winPrize();
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "the prize notice");
		PrizeActivity a = follow(PrizeActivity.class);
		assertEquals("保温杯", text(a, R.id.title));
		a.findViewById(R.id.bg).performClick();
		started(UserLuckyListActivity.class);
		assertTrue(a.isFinishing());

		MyApplication.appHelper.dbUserId = null;
		Robolectric.buildActivity(MainActivity.class).setup(); // the next start polls again
		await(() -> MyApplication.appHelper.dbUserId != null, "the next poll");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
