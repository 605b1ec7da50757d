/*
 * Shows a dialog listing the numbers a user holds in one prize period, and can mark one number in
 * red. The static show method builds a fresh dialog on each call and fills in the title and count.
 * It then splits the comma-separated number list into a grid adapter and displays the dialog.
 * Tapping OK, pressing back or touching outside dismisses it.
 */
package cn.eltelio.dbm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.eltelio.fx.R;

import unnamed.NoticeItem;

public final class UserNumbersDialog {

	private Dialog dialog;
	private TextView title;
	private TextView count;
	private GridView numbersGrid;
	private TextView okButton;
	private NumberAdapter adapter;
	// 是否用红色突出显示与 selected 相同的号码
	private boolean highlightMine;

	private UserNumbersDialog(Context context,boolean highlightMine) {
		dialog = new Dialog(context, R.style.DbmDialog);
		this.highlightMine = highlightMine;

		// Set before the adapter is built, since NumberAdapter's cells read this outer field for
		// creation and colors.
		this.context  = context;
		dialog.setContentView(R.layout.dbm_user_numbers);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		title = (TextView) dialog.findViewById(R.id.title);
		count = (TextView) dialog.findViewById(R.id.count);
		numbersGrid = (GridView) dialog.findViewById(R.id.numbersGrid);
		okButton = (TextView) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		adapter = new NumberAdapter();
		numbersGrid.setAdapter(adapter);
	}

	public static void show(Context context, NoticeItem prize,boolean highlightMine) {
		UserNumbersDialog numbersDialog = new UserNumbersDialog(context,highlightMine);
		// For pageNo 12 and pageName P, the title reads (第12期)P.
		numbersDialog.title.setText("(第" + prize.pageNo + "期)" + prize.pageName);
		numbersDialog.count.setText(String.valueOf(prize.bindCount));
		// noticeLink must be non-null because it is split directly; realName is the number to
		// highlight.
		numbersDialog.adapter.setNumbers(prize.noticeLink.split(","), prize.realName);
		numbersDialog.dialog.show();
	}

	private Context context;
	
	private final class NumberAdapter extends BaseAdapter {
		String[] numbers;
		String selected;

		public void setNumbers(String[] numbers, String selected) {
			this.numbers = numbers;
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty array gives no cells, so the grid is empty until setNumbers is
			// called.
			if (numbers == null || numbers.length == 0)
				return 0;
			else
				return numbers.length;
		}

		@Override
		public Object getItem(int position) {
			if (numbers == null || numbers.length == 0)
				return null;
			else
				return numbers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are plain TextViews created in code with 13sp text, and recycled cells keep
			// that size.
			if (convertView == null) {
				convertView = new TextView(context);
				((TextView) convertView).setTextSize(13f);
			}
			((TextView) convertView).setText(numbers[position]);
			// The color is set on every path, so a recycled cell that was red does not keep that
			// color.
			if (highlightMine) {
				if (numbers[position].equals(selected)) {
					((TextView) convertView).setTextColor(0xFFFF0000);
				} else {
					((TextView) convertView).setTextColor(context.getResources()
							.getColor(R.color.exchange_home_text));
				}
			} else {
				((TextView) convertView).setTextColor(context.getResources()
						.getColor(R.color.exchange_home_text));
			}
			return convertView;
		}

	}
}
