package kf156.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.fx.R;

/** A tab of MainActivity's bar, bound and coloured as MainActivity does: pressed shows its second icon and orange text. */
@RunWith(RobolectricTestRunner.class)
public class TabBtnTest {

	@Test
	public void pressAndReleaseSwapIconAndTextColour() {
		TabBtn tab = new TabBtn(RuntimeEnvironment.getApplication());
		// The arguments are the tab index, the title, the icon, the pressed icon, and no listener.
		tab.bind(2, R.string.app_name, R.drawable.tabbar_gift, R.drawable.tabbar_gift_pressed, null);
		// The colours are set as MainActivity does, before any press or release.
		tab.setTextColors();
		ImageView icon = tab.findViewById(R.id.tab_btn_icon);
		TextView title = tab.findViewById(R.id.tab_btn_text);

		tab.press();
		assertEquals(R.drawable.tabbar_gift_pressed, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0xfff27d00, title.getCurrentTextColor());
		// release restores the first icon and the normal text colour.
		tab.release();
		assertEquals(R.drawable.tabbar_gift, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0xff757576, title.getCurrentTextColor());
	}
}
