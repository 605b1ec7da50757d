/*
 * Shows a recharge screen: a title bar and a two-column grid of apps loaded from the server. The
 * constructor shows a loading indicator and starts fetchPayAppList. RechargeCallback then builds
 * RechargeAdapter, calls adjustGridHeight and attaches the item click listener. adjustGridHeight
 * gives the grid a fixed height that holds all its rows, then scrolls the view with id scrollView
 * back to the top. RechargeAdapter binds each AppSummary to a recycled grid cell.
 */
package cn.eltelio.account.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppSummary;
import unnamed.ImageLoader;

public final class RechargeView extends LinearLayout implements
        LifecycleCallback {// 充值中心

    MainActivity activity;
    private LayoutInflater inflater;
    /**
     * Null until the first successful reply; assigned by RechargeCallback.
     */
    RechargeAdapter adapter;

    public RechargeView(MainActivity _activity) {
        super(_activity);
        this.activity = _activity;
        activity.setBottomBarVisible(false);
        inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.recharge, this);
        ((TextView) findViewById(R.id.titleBar_text)).setText("你玩游戏我买单");
        ((ImageButton) findViewById(R.id.titleBar_leftBtn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RechargeView.this.activity.removeGroupView(RechargeView.this);
                    }
                });
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
        // puts it.
        findViewById(R.id.titleBar_rightBtn).setVisibility(View.INVISIBLE);
        activity.showLoading();
        ServerApi.fetchPayAppList(new RechargeCallback(this, activity));
    }

    /**
     * Assumes every cell is as tall as the first, since only position 0 is measured; a null grid
     * or adapter leaves the grid untouched.
     */
    public final void adjustGridHeight(GridView grid, Adapter adpt) {
        if (grid == null || adpt == null)
            return;

        int totalHeight = 0;
        int size = adpt.getCount();
        // Rows are (size + 1) / 2 for two columns: with a cell height of 100 and 5 items, 100 * 6
        // / 2 gives 300, three rows. With no items the height is set to 0.
        if (size > 0) {
            View listItem = adpt.getView(0, null, grid);
            listItem.measure(0, 0);
            // 两列显示，按行数计算高度
            totalHeight = listItem.getMeasuredHeight() * (size + 1) / 2;
        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // A fixed height equal to all rows lets every row fit without the grid scrolling on its
        // own.
        params.height = totalHeight;
        grid.setLayoutParams(params);
        // 滚动到最上端
        grid.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the grid's message queue so the scroll runs after the layout requested
                // by the new height.
                RechargeView.this.findViewById(R.id.scrollView).scrollTo(0, 0);

            }
        });

    }

    public final class RechargeAdapter extends BaseAdapter {
        private ArrayList<AppSummary> items = new ArrayList<AppSummary>();
        private LayoutInflater inflater;
        private MainActivity activity;
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showTaskDetailView((AppSummary) view.getTag());
            }
        };

        private final class ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView count;
            public TextView description;
            public ImageView hotBadge;
            public RatingBar ratingBar;
            public View divider;
        }

        public RechargeAdapter(MainActivity activity) {
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
        }

        /**
         * Arrays.asList throws on a null array, so callers must pass a non-null one;
         * RechargeCallback also skips empty arrays.
         */
        public void addItems(AppSummary[] items) {
            List<AppSummary> mItems = Arrays.asList(items);
            this.items.addAll(mItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public AppSummary getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppSummary me = items.get(position);
            ViewHolder holder;
            // A new cell is inflated only when the grid offers none to reuse; its holder is kept
            // in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.recharge_griditem, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.recharge_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.recharge_item_name);

                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.recharge_item_star);
                holder.description = (TextView) convertView.findViewById(R.id.recharge_item_text);
                holder.count = (TextView) convertView.findViewById(R.id.recharge_item_count);
                holder.hotBadge = (ImageView) convertView.findViewById(R.id.recharge_item_hot);
                holder.divider = convertView.findViewById(R.id.recharge_item_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Without an icon URL the launcher icon is loaded directly; with one it serves as the
            // placeholder until the image arrives. Both are scaled to dip50 square.
            if (TextUtils.isEmpty(me.iconUrl)) {
                ImageLoader.with(activity).load(R.drawable.ic_launcher).resize(
                        DataPool.dip50, DataPool.dip50).into(holder.icon);
            } else {
                ImageLoader.with(activity).load(me.iconUrl).placeholder(R.drawable.ic_launcher)
                        .resize(DataPool.dip50, DataPool.dip50).into(holder.icon);
            }
            holder.name.setText(me.title);
            if (TextUtils.isEmpty(me.tip)) {
                // Cleared explicitly so a recycled cell does not keep the previous item's text.
                holder.description.setText("");
            } else {
                holder.description.setText(Html.fromHtml(me.tip));
            }
            holder.ratingBar.setRating(me.sortLevel);

            holder.count.setText(String.valueOf(me.loadCount));
            holder.hotBadge.setVisibility(me.hot ? View.VISIBLE : View.INVISIBLE);
            // With two columns, even positions are the left cell of a row, so only those show the
            // divider.
            holder.divider.setVisibility(position % 2 == 0 ? VISIBLE : INVISIBLE);
            return convertView;
        }

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

}
