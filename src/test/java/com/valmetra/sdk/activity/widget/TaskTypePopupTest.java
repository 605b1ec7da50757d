package com.valmetra.sdk.activity.widget;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.valmetra.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdConfig;
import unnamed.AdItem;

/** The task-type popup names each type in the wall's language (Traditional for zh_HK, which the app itself never asks for). */
@RunWith(RobolectricTestRunner.class)
public class TaskTypePopupTest {

	@After
	public void reset() {
		// The language is static, so it is put back after each test.
		AdConfig.currentLanguage = AdConfig.DEFAULT_LANGUAGE;
	}

	private static String row(ListView list) {
		// Each call builds row 0 afresh, so the text reflects the language at the time of the
		// call.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview)).getText().toString();
	}

	@Test
	public void namesTheTypesInTheWallsLanguage() {
		TaskTypePopup popup = new TaskTypePopup(RuntimeEnvironment.getApplication());
		AdItem download = new AdItem();
		download.setTitle("下载");
		// The title holds the default language's name, and the subtitle holds the zh_HK name.
		download.setSubtitle("下載");
		popup.addItem(download);
		ListView list = popup.getContentView().findViewById(R.id.pop_menu_listview);
		assertEquals("下载", row(list));
		AdConfig.currentLanguage = AdConfig.LANGUAGE_HK;
		// This is the same popup with no new item, so the language is read when the row is built,
		// not when the item is added.
		assertEquals("下載", row(list));
	}
}
