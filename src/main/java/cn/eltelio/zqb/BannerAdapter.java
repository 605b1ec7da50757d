/*
 * Supplies banner images to a Gallery that can scroll without end. The constructor starts a bitmap
 * load for each banner through ImageManager, and BannerImageTask adds a banner only when its
 * bitmap arrives non-null, so the list starts empty, follows load order and leaves failed banners
 * out. With two or more banners every position is wrapped modulo the list size.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ScreenScal;

import java.util.ArrayList;

import unnamed.ImageLoader;
import unnamed.RewardTask;

public final class BannerAdapter extends BaseAdapter {

	private ArrayList<RewardTask> items = new ArrayList<RewardTask>();
	private Context context;

	public BannerAdapter(Context context, RewardTask[] banners) {
		this.context = context;
		for (RewardTask banner : banners) {
			ImageManager.getInstance().loadImage(new BannerImageTask(banner));
		}
	}

	public final void addItem(RewardTask item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 0 or 1 banners the real count is returned so nothing loops; otherwise the huge
		// count lets the Gallery scroll on while getItem and getView wrap, e.g. position 7 with 3
		// banners gives 7 % 3 = 1.
		return items.size() <= 1 ? items.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		position = position % items.size();
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 位置超出列表长度时循环复用
		position = position % items.size();
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each banner spans the screen width and is one third of it in height.
			imageView.setLayoutParams(new Gallery.LayoutParams(ScreenScal.getScreenWidth(), ScreenScal
					.getScreenWidth() / 3));
		} else {
			imageView = (ImageView) convertView;
		}
		if (!TextUtils.isEmpty(items.get(position).appIconUrl)) {
			ImageLoader.with(context).load(items.get(position).appIconUrl).into(imageView);
		}
		return imageView;
	}

	final class BannerImageTask extends ImageLoadTask {

		public BannerImageTask(RewardTask item) {
			super(item.appIconUrl);
			this.item = item;
		}

		private RewardTask item;

		@Override
		public void onLoaded(Bitmap bitmap) {
			if (bitmap != null) {
				addItem(item);
			}
		}

		@Override
		public void onFail() {
			super.onFail();
		}
	};
}
