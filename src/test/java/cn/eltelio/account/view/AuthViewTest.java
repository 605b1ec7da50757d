package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;

import com.xd.sdk.utils.Encript;

import org.junit.Test;

import backend.Account;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LauncherStart;
import kf156.application.MyApplication;
import testsupport.Await;

public class AuthViewTest extends OnMainScreen {

	/** J16: the login page (task a=18) logs in another account and keeps it. */
	@Test
	public void loginPageLogsIn() {
		Account other = backend.server.accounts.register("13900000002", Encript.md5("pass2222"));
		dispatch(18);
		AuthView auth = top(AuthView.class);
		auth.findViewById(R.id.register_login).performClick();
		LauncherStart.logIn(main, "13900000002", "pass2222");
		Await.until(() -> other.uid().equals(MyApplication.appHelper.userId), "the login");
		assertEquals("13900000002", DataPool.userInfo.userAccount);
		Await.until(() -> auth.getParent() == null, "the login page to close");
	}

	/** A password under four characters is not sent; a wrong one is refused and the user stays on the login page. */
	@Test
	public void loginRefusesShortAndWrongPasswords() {
		String before = MyApplication.appHelper.userId;
		dispatch(18);
		AuthView auth = top(AuthView.class);
		auth.findViewById(R.id.register_login).performClick();
		LauncherStart.logIn(main, USER, "abc");
		assertEquals("请输入4位以上密码", toast());
		LauncherStart.logIn(main, USER, "wrong-pass");
		Await.until(() -> "账号或密码错误".equals(toast()), "the refusal");
		assertEquals(before, MyApplication.appHelper.userId);
		assertEquals(auth, top(AuthView.class));
	}
}
