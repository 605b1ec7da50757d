package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.fx.R;
import testsupport.Await;
import unnamed.AddressInfo;

/** The shipping-address picker, opened as the exchange of physical goods opens it (ProductInfoActivity, "showPS"). */
public class AddressActivityTest extends SignedIn {

	private static AddressActivity open() {
		// showPS as the exchange passes it; the remark typed into ps comes back as the extra "PS".
		return Robolectric.buildActivity(AddressActivity.class, new Intent(app(), AddressActivity.class).putExtra("showPS", true))
				.setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void fill(Activity a, String name, String tel, String city, String address, String postcode) {
		type(a, R.id.add_name, name);
		type(a, R.id.add_tel, tel);
		type(a, R.id.add_city, city);
		type(a, R.id.add_add, address);
		type(a, R.id.add_pc, postcode);
	}

	/**
	 * Submits, waits for the picker to finish with RESULT_OK and returns the address it put in the
	 * extra "Add".
	 */
	private static AddressInfo submitted(AddressActivity a) {
		a.findViewById(R.id.submit).performClick();
		Await.until(a::isFinishing, "the picker to return");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return (AddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("Add");
	}

	/** The first address becomes the default on the server and is returned with the remark; reopened, it is shown, and updated as the default. */
	@Test
	public void firstAddressIsSavedAsTheDefaultAndReturnedThenShownAndUpdated() {
		AddressActivity picker = open();
		// Checked by default while the account has no default address.
		assertTrue(((CheckBox) picker.findViewById(R.id.add_default)).isChecked()); // no default yet
		fill(picker, "张三", "13800000000", "北京", "长安街1号", "100000");
		type(picker, R.id.ps, "周末送");
		assertEquals("长安街1号", submitted(picker).address);
		assertEquals("周末送", shadowOf(picker).getResultIntent().getStringExtra("PS"));
		// Saved on the server as the account's one address.
		assertEquals(1, account().addresses.size());

		picker = open(); // the next exchange
		assertEquals("长安街1号", ((EditText) picker.findViewById(R.id.add_add)).getText().toString());
		type(picker, R.id.add_add, "长安街2号");
		((CheckBox) picker.findViewById(R.id.add_default)).setChecked(true); // as the default again
		assertEquals("长安街2号", submitted(picker).address);
		// Still one address: the default is updated in place, not added again.
		assertEquals(1, account().addresses.size());
		assertEquals("长安街2号", account().addresses.get(0).get("ca").getAsString());
	}

	/** Fields are checked in order, the postcode must be a number; unchecked, the address returns unsaved; cancel returns nothing. */
	@Test
	public void formIsCheckedFieldByFieldAndAnUncheckedAddressOrCancelSkipsTheServer() {
		AddressActivity picker = open();
		String[] asked = { "请输入收货人姓名", "请输入收货人电话", "请输入省市", "请输入收货人地址", "请输入邮编" };
		String[] values = { "李四", "13900000000", "上海", "南京路2号", "20000x" };
		for (int i = 0; i < asked.length; i++) {
			// Fields before i are filled and field i is left empty, so each submit stops at field
			// i. For example, i = 2 fills the name and phone and asks for the city.
			fill(picker, i > 0 ? values[0] : "", i > 1 ? values[1] : "", i > 2 ? values[2] : "", i > 3 ? values[3] : "", "");
			picker.findViewById(R.id.submit).performClick();
			assertEquals(asked[i], toast());
		}
		// The postcode "20000x" is not a number.
		fill(picker, values[0], values[1], values[2], values[3], values[4]);
		picker.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的邮编", toast());
		// A rejected form keeps the picker open.
		assertFalse(picker.isFinishing());

		type(picker, R.id.add_pc, "200000");
		((CheckBox) picker.findViewById(R.id.add_default)).setChecked(false);
		assertEquals("南京路2号", submitted(picker).address);
		assertTrue(account().addresses.isEmpty());

		picker = open();
		picker.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		// Cancel returns no intent at all, not an empty one.
		assertNull(shadowOf(picker).getResultIntent());
	}
}
