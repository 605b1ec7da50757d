/*
 * Supplies a list view with one text row per AdItem. Row views are reused through a ViewHolder
 * kept in each view's tag, and the text is the subtitle or the title depending on the configured
 * language.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetra.sdk.R;

import java.util.List;

public final class AdWallAdapter extends BaseAdapter {

	private List<AdItem> items;
	private Context context;

	public AdWallAdapter(Context context, List<AdItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot rather than a particular
		// AdItem.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means no recycled row is available, so one is inflated and its TextView is
		// cached in the tag. Later calls with that view then skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adwall_showpoplist, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.textView = (TextView) view.findViewById(R.id.textview);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// AdConfig.currentLanguage must be non-null here because equals is called on it. HK shows
		// the subtitle; any other value shows the title.
		if (AdConfig.currentLanguage.equals(AdConfig.LANGUAGE_HK))
			holder.textView.setText(items.get(position).getSubtitle());
		else
			holder.textView.setText(items.get(position).getTitle());

		return view;
	}

	private final class ViewHolder {
		TextView textView;
	}
}
