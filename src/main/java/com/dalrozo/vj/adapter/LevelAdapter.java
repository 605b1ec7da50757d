/*
 * Shows a fixed list of LevelInfo2 entries, one row each with a badge image, an experience
 * threshold and a reward percentage. The list is given once to the constructor, and a null list
 * becomes empty. getView reads the level number as an integer and picks the badge drawable by name
 * through ResUtils. Rows reuse inflated views through a LevelViewHolder kept in the view tag.
 */
package com.dalrozo.vj.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.vj.model.LevelInfo2;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

public class LevelAdapter extends BaseAdapter {
	private ArrayList<LevelInfo2> levels;
	private Context context;

	public LevelAdapter(Context context, ArrayList<LevelInfo2> levelList) {
		this.context = context;
		if (levelList == null) {
			this.levels = new ArrayList<LevelInfo2>();
		} else
			this.levels = levelList;
	}

	@Override
	public int getCount() {
		return levels.size();
	}

	@Override
	public Object getItem(int position) {
		return levels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The annotation only informs lint about the API level; it does not guard any call at run
	 * time.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LevelViewHolder holder;
		// A new row inflates the layout and caches its three views; a recycled row gets them back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResUtils.getLayoutId(context, "vj_item_level"), null);
			holder = new LevelViewHolder();

			holder.rewardPercentView = (TextView) convertView.findViewById(ResUtils
					.getId(context, "exp_reward_percent"));
			holder.expView = (TextView) convertView.findViewById(ResUtils.getId(context,
					"exp"));

			holder.headImage = (ImageView) convertView.findViewById(ResUtils.getId(
					context, "head"));
			convertView.setTag(holder);
		} else {
			holder = (LevelViewHolder) convertView.getTag();
		}
		LevelInfo2 task = levels.get(position);

		// getLevel must hold a decimal integer, or parseInt throws NumberFormatException. Levels 1
		// to 10 map to drawables named vj_lv1 to vj_lv10, so "3" selects vj_lv3; any other number
		// hits default and leaves the image as the recycled view had it.
		switch (Integer.parseInt(task.getLevel())) {
		case 1:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv1")));
			break;
		case 2:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv2")));
			break;
		case 3:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv3")));
			break;
		case 4:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv4")));
			break;
		case 5:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv5")));
			break;
		case 6:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv6")));
			break;
		case 7:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv7")));
			break;
		case 8:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv8")));
			break;
		case 9:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv9")));
			break;
		case 10:
			holder.headImage.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_lv10")));
			break;
		default:
			break;
		}

		// Both texts are plain concatenations of a fixed prefix and the model's raw values, with
		// no formatting.
		holder.expView.setText("升级条件：经验值满" + task.getExp());
		holder.rewardPercentView.setText("特权：任务收益增加" + task.getExpRewardPercent());

		return convertView;
	}

	static final class LevelViewHolder {
		public ImageView headImage;
		public TextView expView;
		public TextView rewardPercentView;
	}

}
