/*
 * Lists CashRecord entries, one row per record, showing a type label, amount, time and status
 * label. Type and status codes are turned into fixed text in getView. setItems replaces the list,
 * with null becoming empty, and redraws. Views are cached per row in a WitLogViewHolder kept in
 * the view tag.
 */
package com.dalrozo.vj.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.CashRecord;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

public class WitLogAdapter extends BaseAdapter{
	private  ArrayList<CashRecord> items;
	private Context context;

	public WitLogAdapter(Context context,ArrayList<CashRecord> ms) {
		this.context = context;
		if (ms == null) {
			this.items = new ArrayList<CashRecord>();
		} else
			this.items = ms;
	}

	public void setItems(ArrayList<CashRecord> items) {
		if (items == null) {
			this.items = new ArrayList<CashRecord>();
		} else
			this.items = items;
		notifyDataSetChanged();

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
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WitLogViewHolder holder;
		// Row views are inflated once; recycled views supply their holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResUtils.getLayoutId(context, "vj_item_cuserwitlog"),
					null);
			holder = new WitLogViewHolder();
			holder.typeView = (TextView) convertView.findViewById(ResUtils.getId(context, "wit_type"));
			holder.moneyView = (TextView) convertView.findViewById(ResUtils.getId(context, "wit_money"));
			holder.timeView = (TextView) convertView.findViewById(ResUtils.getId(context, "time"));
			holder.statusView = (TextView) convertView.findViewById(ResUtils.getId(context, "status"));
			convertView.setTag(holder);
		} else {
			holder = (WitLogViewHolder) convertView.getTag();
		}
		CashRecord team =items.get(position);
	   // getType must be non-null. Codes "1" and "2" get their own labels; any other code, known
	   // or not, falls through to the third label.
	   String type = team.getType();
	   if(type.equals("1")){
		   holder.typeView.setText("Q币");
	   }else if(type.equals("2")){
		   holder.typeView.setText("支付宝");
	   }else{
		   holder.typeView.setText("话费");
	   }
	   // Money and time are shown as stored, without formatting.
	   holder.moneyView.setText(team.getMoney());
	   holder.timeView.setText(team.getTime());
	   // getStatus must be non-null. "-1" and "0" have their own labels; every other value is
	   // shown with the finished label.
	   String status = team.getStatus();
	   if(status.equals("-1")){
		   holder.statusView.setText("撤销");
	   }else if(status.equals("0")){
		   holder.statusView.setText("进行中");
	   }else{
		   holder.statusView.setText("完成");
	   }

		return convertView;
	}

	static final class WitLogViewHolder {
		public TextView typeView;
		public TextView moneyView;
		public TextView timeView;
		public TextView statusView;
	}



}
