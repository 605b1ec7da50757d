package cn.eltelio.app.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kf156.application.MyApplication;

/** How every screen writes a coin amount (UserInfo.formatMoney): 千/万/亿 with up to two digits cut, not rounded. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	@Test
	public void coinAmountsShortenToThousandsTenThousandsAndHundredMillions() {
		// formatMoney reads moneyScale from MyApplication.appHelper, so a fresh UserInfo gives the
		// default scale.
		MyApplication.appHelper = new UserInfo();
		assertEquals("999", UserInfo.formatMoney(999));
		assertEquals("1.5千", UserInfo.formatMoney(1500));
		// 1239 is 1.239千, cut to 1.23 rather than rounded to 1.24.
		assertEquals("1.23千", UserInfo.formatMoney(1239));
		// 120090 is 12.009万; cut to 12.00, the zero digits are dropped.
		assertEquals("12万", UserInfo.formatMoney(120090));
		assertEquals("3.5亿", UserInfo.formatMoney(350000000));
		assertEquals("-2千", UserInfo.formatMoney(-2000));
		assertEquals("123456", UserInfo.formatMoney(123456, false));

		MyApplication.appHelper.moneyScale = 100; // the server shows coins in a smaller unit
		// 150 × 100 = 15000, shown as 1.5万.
		assertEquals("1.5万", UserInfo.formatMoney(150));
	}
}
