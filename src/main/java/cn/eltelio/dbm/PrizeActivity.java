/*
 * Shows a prize notice whose number and title come from the launching intent, on a layout rotated
 * 345 degrees. It closes at once when the title is missing. Tapping the background opens the
 * user's lucky list and closes this screen, while the close button only closes it.
 */
package cn.eltelio.dbm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.fx.R;

import kf156.application.MyActivity;

public class PrizeActivity extends MyActivity
{

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dbm_prize);
		findViewById(R.id.main).setRotation(345);
		int np = getIntent().getIntExtra("", 0);
		String t = getIntent().getStringExtra("");

		if(TextUtils.isEmpty(t))
			finish();
		else
		{
			((TextView)findViewById(R.id.np)).setText(String.valueOf(np));
			((TextView)findViewById(R.id.title)).setText(t);
			findViewById(R.id.bg).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The notice is replaced rather than left behind, since finish follows the new
					// activity.
					startActivity(new Intent(PrizeActivity.this,UserLuckyListActivity.class));
					finish();
				}
			});
			
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}
	

}
