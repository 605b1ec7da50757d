// Stand-in for the pay screen of ipaynow's plugin (com.ipaynow.plugin.api.IpaynowPlugin, not on Maven
// Central). It shows nothing and reaches no payment server: it finishes at once with RESULT_OK and the
// plugin's result extras, "respCode" "02" (cancelled, not paid).
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("respCode", "02");
		data.putExtra("errorCode", "");
		data.putExtra("respMsg", "用户取消");
		setResult(RESULT_OK, data);
		finish();
	}
}
