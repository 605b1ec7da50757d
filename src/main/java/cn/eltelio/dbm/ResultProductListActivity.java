/*
 * Hosts a LatestRevealView as the whole content of an activity. It makes the view's back control
 * visible and makes it close the activity. The lifecycle overrides only call through to the
 * superclass.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.dbm.view.LatestRevealView;
import cn.eltelio.fx.R;

import kf156.application.MyActivity;

public class ResultProductListActivity extends MyActivity {

	private LatestRevealView resultView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultView = new LatestRevealView(this);
		setContentView(resultView);
		// The back control is looked up inside resultView, because that view is the activity's
		// entire content.
		TextView backView = (TextView) resultView.findViewById(R.id.back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
