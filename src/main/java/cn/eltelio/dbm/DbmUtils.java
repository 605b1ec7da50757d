/*
 * Stateless UI helpers: a cart-count badge, formatters for a 17-character timestamp and a
 * countdown, a list empty view whose button leads to MainActivity, and a red HTML font wrapper.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;

import com.jauker.widget.BadgeView;

import java.text.SimpleDateFormat;

public final class DbmUtils {
	/**
	 * The count from ShoppingDbHelper is read once, when the badge is created.
	 */
	public static BadgeView attachBadge(Context context, View view) {
		BadgeView badgeview = new BadgeView(context);
		badgeview.a(context.getResources().getColor(
				R.color.red));
		badgeview.setTextSize(9F);
		badgeview.a(view);
		badgeview.b(ShoppingDbHelper.getInstance().count());
		return badgeview;
	}

	public static String formatTimestamp(String s) {
		String s1 = "";
		// Input that is empty or not exactly 17 characters yields an empty string; for example
		// "12345678901234567" becomes "1234-56-78 90:12:34:567".
		if (!TextUtils.isEmpty(s) && s.length() == 17)
			try {
				s1 = (new StringBuilder(String.valueOf(s.substring(0, 4))))
						.append("-").append(s.substring(4, 6)).append("-")
						.append(s.substring(6, 8)).append(" ")
						.append(s.substring(8, 10)).append(":")
						.append(s.substring(10, 12)).append(":")
						.append(s.substring(12, 14)).append(":")
						.append(s.substring(14)).toString();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return s1;
	}

	/**
	 * Non-positive values return a fixed message; otherwise l is read as milliseconds in the
	 * default time zone and cut to 8 characters, so 65432 gives "01:05:432" trimmed to "01:05:43",
	 * and hours are dropped, so 3665000 gives "01:05:00".
	 */
	public static String formatCountdown(long l) {
		if (l <= 0L)
			return "\u6B63\u5728\u5F00\u5956";
		else
			return (new SimpleDateFormat("mm:ss:SS")).format(Long.valueOf(l))
					.substring(0, 8);
	}

	public static View createEmptyView(final Activity activity, String s,
			String s1) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dbm_list_empty, null);
		TextView textview = (TextView) view.findViewById(R.id.text);
		if (TextUtils.isEmpty(s))
			textview.setVisibility(View.GONE);
		else
			textview.setText(s);
		TextView tipView = (TextView) view.findViewById(R.id.tip);
		if (TextUtils.isEmpty(s1))
			tipView.setVisibility(View.GONE);
		else
			tipView.setText(s1);
		((Button) view.findViewById(R.id.goBuy))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View view) {
						// Outside MainActivity the main screen is started first; showLuckyList is
						// then called on the static MainActivity.instance in either case.
						if (!(activity instanceof MainActivity))
							activity.startActivity(new Intent(activity,
									MainActivity.class));
						MainActivity.instance.showLuckyList();
					}
				});
		return view;
	}

	public static String highlightRed(String s) {
		if (TextUtils.isEmpty(s))
			return "";
		else
			return (new StringBuilder("<font color=red>")).append(s).append(
					"</font>").toString();
	}
}
