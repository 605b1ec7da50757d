package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.xd.sdk.utils.Encript;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Account;
import backend.Backend;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LauncherStart;
import kf156.application.MyApplication;
import testsupport.Await;

public class AuthViewTest extends OnMainScreen {
	/** The phone's latest SMS: the stand-in has no SMS gateway, its SendMsg reply carries the code. */
	private volatile String sms = "";

	/** The code of the next SMS (after the tap that asks for it). */
	private String smsCode() {
		// Blocks until the wrapped SendMsg reply arrives; the digits of its message are the code.
		Await.until(() -> sms.startsWith("验证码已发送"), "the code");
		// Keeps only the digits, so the code is everything numeric in the message.
		String code = sms.replaceAll("\\D", "");
		// Cleared so the next call waits for a fresh message rather than reading the old one.
		sms = "";
		return code;
	}

	private void receiveSms() {
		// Takes the registered SendMsg handler by reflection before replacing it, so the wrapper
		// can still delegate to it.
		Map<String, Backend.Api> apis = ReflectionHelpers.getField(backend.server, "apis");
		Backend.Api sendMsg = apis.get("SendMsg");
		backend.server.api("SendMsg", req -> {
			JsonObject reply = (JsonObject) sendMsg.handle(req);
			// Written on the server's thread and read by the polling test, which is why the field
			// is volatile.
			sms = reply.get("msg").getAsString();
			return reply;
		});
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** The register page (task a=18): a wrong code is refused; the code sent to the number leads on to the account, made and logged in. */
	@Test
	public void registerPageMakesAnAccountAndLogsIn() {
		receiveSms();
		dispatch(18);
		AuthView auth = top(AuthView.class);
		type(auth, R.id.register_account, "13900000003");
		auth.findViewById(R.id.register_getCheckCodeBtn).performClick();
		String code = smsCode();
		// A leading 1 gives a code that cannot match the one sent.
		type(auth, R.id.register_checkCode, "1" + code);
		auth.findViewById(R.id.register_submit_btn).performClick();
		Await.until(() -> "验证码错误".equals(toast()), "the refusal");
		// After a wrong code the password form stays hidden.
		assertEquals(View.GONE, auth.findViewById(R.id.register_registerLayout).getVisibility());
		type(auth, R.id.register_checkCode, code);
		auth.findViewById(R.id.register_submit_btn).performClick();
		Await.until(() -> auth.findViewById(R.id.register_registerLayout).getVisibility() == View.VISIBLE, "the password form");
		type(auth, R.id.register_password, "pass3333");
		type(auth, R.id.register_confim_password, "pass3333");
		auth.findViewById(R.id.register_register_btn).performClick();
		Await.until(() -> auth.getParent() == null, "the register page to close");
		Account made = backend.server.accounts.byName("13900000003");
		assertNotNull(made);
		// The server stores the MD5 of the password, not its text.
		assertEquals(Encript.md5("pass3333"), made.password);
		assertEquals(made.uid(), MyApplication.appHelper.userId);
		assertEquals("13900000003", DataPool.userInfo.userAccount);
	}

	/** The login page's forgotten password: an unregistered number gets no code; a registered one gets a new password by its code, which logs in. */
	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
		// Registered straight on the server, stored as MD5 as the app's own registration would be.
		Account other = backend.server.accounts.register("13900000002", Encript.md5("pass2222"));
		receiveSms();
		dispatch(18);
		AuthView auth = top(AuthView.class);
		auth.findViewById(R.id.register_login).performClick();
		main.findViewById(R.id.login_forget).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		View send = form.findViewById(R.id.forget_checkBtn);
		type(form.getWindow().getDecorView(), R.id.forget_account, "13900000009");
		send.performClick();
		// Send stays disabled while the request is out and comes back once the refusal arrives.
		assertFalse(send.isEnabled());
		Await.until(() -> "该手机号未注册".equals(toast()), "the refusal");
		assertTrue(send.isEnabled());
		type(form.getWindow().getDecorView(), R.id.forget_account, "13900000002");
		send.performClick();
		type(form.getWindow().getDecorView(), R.id.forget_checkCode, smsCode());
		form.findViewById(R.id.account_submit).performClick();
		Await.until(() -> toast().startsWith("密码已重置为"), "the new password");
		// The new password is the digits in the reset toast.
		LauncherStart.logIn(main, "13900000002", toast().replaceAll("\\D", ""));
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
		// Three characters are refused on the phone before any request, so the toast can be
		// checked without waiting.
		LauncherStart.logIn(main, USER, "abc");
		assertEquals("请输入4位以上密码", toast());
		LauncherStart.logIn(main, USER, "wrong-pass");
		Await.until(() -> "账号或密码错误".equals(toast()), "the refusal");
		// A refused login leaves the logged-in user id as it was.
		assertEquals(before, MyApplication.appHelper.userId);
		assertEquals(auth, top(AuthView.class));
	}
}
