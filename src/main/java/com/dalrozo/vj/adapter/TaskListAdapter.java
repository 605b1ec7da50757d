/*
 * Adapts a list of InterestModel items to tag views that show each name and switch background and
 * text color by the item's selected flag. The list is held by reference and replaced through
 * updateItems, which triggers a redraw. A view holder caches the label so recycled rows skip the
 * lookup.
 */
package com.dalrozo.vj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.InterestModel;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

/**
 * Adapter for interest tags; selected tags are highlighted.
 */
public class TaskListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InterestModel> items;

    /**
     * A null list is replaced by an empty one so getCount can return 0 without a null check; a
     * given list is kept as is, not copied.
     */
    public TaskListAdapter(Context mContext, ArrayList<InterestModel> items) {
        this.context = mContext;
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<InterestModel>();
        }
    }

    /**
     * Follows the same null rule as the constructor; notifyDataSetChanged makes the attached list
     * view request its rows again.
     */
    public void updateItems(ArrayList<InterestModel> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<InterestModel>();
        }
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the InterestModel stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and tags a new row only when no recycled view is offered; otherwise it reuses
        // the holder stored in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "vj_item_xingxu"), null);
            vh = new ViewHolder();
            vh.label = (TextView) convertView.findViewById(ResUtils.getId(context, "tv"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        InterestModel mInterestModel = items.get(position);

        vh.label.setText(mInterestModel.getName());
        // Both branches set the background and the text color, so a recycled row never keeps the
        // look of its previous item.
        if (mInterestModel.isSelected()) {
            vh.label.setBackgroundResource(ResUtils.getDrawableId(context, "vj_task_blue_bg"));
            vh.label.setTextColor(context.getResources().getColor(ResUtils.getColorId(context, "vj_white")));
        } else {
            vh.label.setBackgroundResource(ResUtils.getDrawableId(context, "vj_content_bar_bg"));
            vh.label.setTextColor(context.getResources().getColor(ResUtils.getColorId(context, "vj_textgrayno")));
        }
        return convertView;
    }

    final static class ViewHolder {
        public TextView label;
    }

}
