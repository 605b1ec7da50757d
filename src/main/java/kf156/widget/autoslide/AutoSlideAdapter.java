/*
 * Supplies ImageViews for a Gallery slideshow from a list of image URLs and loads each one through
 * ImageLoader. With two or more URLs the count is reported as Integer.MAX_VALUE and positions wrap
 * modulo the list size, so the gallery appears endless. With zero or one URL the real size is
 * used.
 */
package kf156.widget.autoslide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.eltelio.fx.R;

import java.util.ArrayList;

import unnamed.ImageLoader;

/**
 * 滑动图片适配器
 */
public final class AutoSlideAdapter extends BaseAdapter {
    private ArrayList<String> images = new ArrayList<String>();
    private Context context;
    private int placeholderRes;
    private Gallery.LayoutParams layoutParams;

    public AutoSlideAdapter(Context c) {
        this.context = c;
    }

    /**
     * 设置图片Url数据
     *
     * @param urls 图片Url数据
     */
    public final void addImages(ArrayList<String> urls) {
        // Replaces the URLs rather than appending to them, then notifies the gallery so it
        // rebuilds.
        images.clear();
        images.addAll(urls);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Example: with 3 URLs the count is Integer.MAX_VALUE, and position 7 maps to URL 7 % 3 =
        // 1 in getItem and getView.
        return (images.size() <= 1 ? images.size() : Integer.MAX_VALUE);
    }

    @Override
    public final Object getItem(int position) {
        return images.get(position % images.size());
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setItemLayoutParams(Gallery.LayoutParams params) {
        this.layoutParams = params;
    }

    public final void setPlaceholder(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        position = position % images.size();
        View view;
        if (convertView == null) {
            view = new ImageView(context);
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            // Only newly created views get these params, so a later setItemLayoutParams call
            // affects only views created after it.
            view.setLayoutParams(layoutParams);
        } else {
            view = convertView;
        }
        // An empty URL shows the placeholder resource, or the white color resource when no
        // placeholder was set (0).
        if (TextUtils.isEmpty(images.get(position))) {
            if (placeholderRes != 0) {
                ImageLoader.with(context).load(placeholderRes).into((ImageView) view);
            } else {
                ImageLoader.with(context).load(R.color.white).into((ImageView) view);
            }
        } else {
            ImageLoader.with(context).load(images.get(position)).into((ImageView) view);
        }
        return view;
    }
}
