package cn.eltelio.account.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import testsupport.Await;
import testsupport.LocalBackend;

/** The account views' common start: the server stand-in, a registered user, and MainActivity started on them. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnMainScreen {
	static final String USER = "13800000001", PASSWORD = "secret1";
	LocalBackend backend;
	MainActivity main;

	@Before
	public void startMain() {
		backend = LocalBackend.start();
		backend.register(USER, PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	Account account() {
		return backend.server.accounts.byName(USER);
	}

	/** Waits until the page on top of the tabs (MainActivity's group_body) is a T, and returns it. */
	<T extends View> T top(Class<T> type) {
		ViewGroup body = main.findViewById(R.id.group_body);
		Await.until(() -> type.isInstance(body.getChildAt(body.getChildCount() - 1)), "a " + type.getSimpleName());
		return type.cast(body.getChildAt(body.getChildCount() - 1));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
