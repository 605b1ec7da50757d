package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import cn.eltelio.fx.R;
import kf156.application.MyApplication;
import unnamed.LotteryProduct;
import unnamed.RewardRecord;

/**
 * Each test here runs against the local backend that DbmTestBase provides; buy(pid, n) buys n
 * numbers of product pid for the signed-in user.
 */
public class UserCenterActivityTest extends DbmTestBase {

	/** A participant's tap on a product's detail opens the user centre with extra "user". */
	private UserCenterActivity openFromParticipant(long pid) {
		ProductDetailActivity d = open(ProductDetailActivity.class, intent(ProductDetailActivity.class).putExtra("id", pid));
		await(() -> d.joinUserAdapter.getCount() > 0, "the participants");
		android.widget.ListView joined = (android.widget.ListView) d.findViewById(R.id.joinUsers);
		// The row view is built from the adapter rather than taken from the list, so the click
		// does not depend on the list having been laid out.
		joined.performItemClick(joined.getAdapter().getView(0, null, joined), 0, 0);
		return follow(UserCenterActivity.class);
	}

	@Test
	public void userCentreListsTheUsersRecordsAndWinnings() {
		// A draw delay of zero means a period is drawn as soon as it sells out, so the winnings
		// list has an entry without waiting.
		System.setProperty("backend.drawSeconds", "0");
		// Product 3 has five numbers a period (see the sum % 5 in DbmHomeViewTest). These 5 fill
		// period 1, which is drawn, and the next 2 go into period 2.
		buy(3, 5);
		buy(3, 2);
		UserCenterActivity a = openFromParticipant(3);
		assertEquals(me().uid(), text(a, R.id.uid));
		UserBuyListAdapter buys = field(a, "buyAdapter");
		await(() -> buys.getCount() == 2, "the user's records");
		// Newest record first: the 2 numbers bought into period 2.
		assertEquals(2, ((RewardRecord) buys.getItem(0)).bindCount);

		a.findViewById(R.id.lucky).performClick();
		// luckyAdapter stays null until the lucky tab is first opened, hence the null check.
		await(() -> a.luckyAdapter != null && a.luckyAdapter.getCount() == 1, "the user's winnings");
		assertEquals(1, ((LotteryProduct) a.luckyAdapter.getItem(0)).numberPeriods);
	}

	@Test
	public void myProfileTakesANewNicknameAndAnAvatarFromTheGallery() throws Exception {
		buy(2, 1);
		UserCenterActivity center = openFromParticipant(2);
		center.findViewById(R.id.headLayout).performClick();
		CustomActivity custom = follow(CustomActivity.class);
		custom.findViewById(R.id.nickLayout).performClick();
		Intent forNick = started(NickActivity.class);
		NickActivity nick = open(NickActivity.class, forNick);
		((EditText) nick.findViewById(R.id.nick)).setText("幸运星");
		nick.findViewById(R.id.save).performClick();
		await(nick::isFinishing, "the nickname saved");
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		assertEquals("幸运星", me().nick);
		// Robolectric does not deliver the result on its own. Handing it over runs
		// CustomActivity's result handling, which shows the new nick.
		shadowOf(custom).receiveResult(forNick, Activity.RESULT_OK, null);
		assertEquals("幸运星", text(custom, R.id.nick));
		assertEquals("幸运星", MyApplication.appHelper.nickName);

		custom.findViewById(R.id.headLayout).performClick();
		pickPicture(custom, 64, 64); // square: uploaded without the crop step
		await(() -> !me().head.isEmpty(), "the avatar uploaded");
	}
}
