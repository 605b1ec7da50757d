/*
 * Lists product categories passed as a JSON array in the "sort" extra. Entry 0 fills a separate
 * "all" header, and the ListView shows the rest; tapping either opens SortListActivity with that
 * SortInfo. When the keyboard's search action fires, the search box starts SearchActivity with the
 * typed keyword under the "wrod" key, or shows a toast if the box is empty.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.SortInfo;

public class SortActivity extends MyActivity implements OnClickListener {

	private SortInfo[] sorts;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_sort);
		// The result may be null or empty, and every later use of sorts checks for that.
		sorts = new JsonParser().fromJson(getIntent().getStringExtra("sort"), SortInfo[].class);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.allLayout).setOnClickListener(this);
		((EditText) findViewById(R.id.search)).setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes only the search action, so other editor actions keep their default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(v.getText().toString())) {
						UIUtils.showToast("关键字不能为空");
					} else {
						Intent intent = new Intent(SortActivity.this, SearchActivity.class);
						intent.putExtra("wrod", v.getText().toString());
						startActivity(intent);
					}
		            return true;
		        }
		        return false;
			}
		});
		// The header stays at its layout defaults when there is no first entry.
		if (sorts != null && sorts.length > 0 && sorts[0] != null) {
			if (!TextUtils.isEmpty(sorts[0].icon)) {
				ImageLoader.with(this).load(sorts[0].icon).into((ImageView) findViewById(R.id.all_icon));
			}
			((TextView) findViewById(R.id.all_name)).setText(sorts[0].name);
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new SortAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortInfo sortInfo = (SortInfo) parent.getItemAtPosition(position);
				openSortList(sortInfo);
			}
		});
	}
	/**
	 * Passes the whole SortInfo as an extra, so the list page gets every field of the chosen
	 * category.
	 */
	final void openSortList(SortInfo info) {
		Intent intent = new Intent(this, SortListActivity.class);
		intent.putExtra("sort", info);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.allLayout:
			// The same guard as the header setup, so tapping an empty header does nothing.
			if (sorts != null && sorts.length > 0 && sorts[0] != null)
				openSortList(sorts[0]);
			break;
		}
	}
	// the first entry is the "all" category shown above the list, so the list starts at index 1
	private final class SortAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row fewer than entries. For example, 5 entries give 4 rows, and a null or empty
			// array gives 0.
			return sorts != null ? (sorts.length != 0 ? sorts.length-1 : 0) : 0;
		}

		@Override
		public Object getItem(int position) {
			// Row position 0 maps to sorts[1], matching getView.
			return sorts != null ? (sorts.length > 1 ? sorts[position+1] : null) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SortActivity.this).inflate(R.layout.dbm_sort_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same offset as getItem, so row 2 shows sorts[3].
			SortInfo sortInfo = sorts[position+1];
			if (TextUtils.isEmpty(sortInfo.icon)) {
				// A recycled row may still hold another category's icon, so it is cleared when
				// this entry has none.
				holder.icon.setImageBitmap(null);
			} else {
				ImageLoader.with(SortActivity.this).load(sortInfo.icon).into(holder.icon);
			}
			holder.name.setText(sortInfo.name);
			return convertView;
		}

		private final class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
