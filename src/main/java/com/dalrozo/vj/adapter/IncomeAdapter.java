/*
 * Feeds a list view with rows built from one of two lists, chosen by the mode integer: mode 2
 * draws InviteItem entries, and every other mode draws IncomeRecord entries. Mode 0 shows the
 * record's money with a review state, while other non-2 modes show the reward and a browse count
 * in the state slot. setData swaps the mode and both lists together, then asks the view to redraw.
 * Each row view is inflated once, and its text views are cached in an IncomeViewHolder kept in the
 * view's tag for reuse.
 */
package com.dalrozo.vj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.InviteItem;
import com.dalrozo.vj.model.IncomeRecord;
import com.dalrozo.vj.utils.DecimalUtils;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

public class IncomeAdapter extends BaseAdapter {
	/**
	 * Both lists are replaced by empty ones on null input, so getCount and getView never
	 * dereference null.
	 */
	private ArrayList<IncomeRecord> incomes;
	private ArrayList<InviteItem> inviteList;
	private int mode;

	private Context context;

	public IncomeAdapter(Context context, ArrayList<IncomeRecord> incomeList,
			int mode, ArrayList<InviteItem> userInviteItems) {
		this.context = context;
		this.mode = mode;
		if (incomeList == null) {
			this.incomes = new ArrayList<IncomeRecord>();
		} else
			this.incomes = incomeList;
		if (userInviteItems == null) {
			this.inviteList = new ArrayList<InviteItem>();
		} else
			this.inviteList = userInviteItems;

	}

	/**
	 * All three fields are assigned before notifyDataSetChanged, so the redraw reads a consistent
	 * mode and list pair.
	 */
	public void setData(ArrayList<IncomeRecord> incomeList, int mode,
			ArrayList<InviteItem> userInviteItems) {
		Logger.debug("lihua", "setData:" + mode);
		this.mode = mode;

		if (userInviteItems == null) {
			this.inviteList = new ArrayList<InviteItem>();
		} else
			this.inviteList = userInviteItems;
		if (incomeList == null) {
			this.incomes = new ArrayList<IncomeRecord>();

		} else
			this.incomes = incomeList;

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// Must pick the same list that getView reads for this mode; otherwise get(position) would
		// run past the other list's end.
		if (mode == 2) {
			return inviteList.size();
		} else
			return incomes.size();
	}

	@Override
	public Object getItem(int position) {
		return incomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncomeViewHolder holder;
		// Inflation and findViewById run only for a new row; a recycled view brings its holder
		// back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context)
					.inflate(ResUtils.getLayoutId(context,
							"vj_item_myincome"), null);
			holder = new IncomeViewHolder();
			holder.titleView = (TextView) convertView.findViewById(ResUtils.getId(context,
					"title"));
			holder.timeView = (TextView) convertView.findViewById(ResUtils.getId(context,
					"time"));
			holder.moneyView = (TextView) convertView.findViewById(ResUtils.getId(context,
					"money"));
			holder.stateView = (TextView) convertView.findViewById(ResUtils.getId(context,
					"state"));
			holder.expPercentView = (TextView) convertView
					.findViewById(ResUtils.getId(context, "exp_lv_percent"));
			convertView.setTag(holder);
		} else {
			holder = (IncomeViewHolder) convertView.getTag();
		}
		if (mode != 2) { // 2 为邀请朋友
			IncomeRecord income = incomes.get(position);
			holder.titleView.setText(income.getTitle());
			// Reset here because a recycled row may have been hidden by an earlier binding.
			holder.stateView.setVisibility(View.VISIBLE);

			// A value of "0" or the literal text "null" hides the percent; anything else is shown
			// with a plus sign, so "5" becomes "+5".
			if (income.getExpPercent() != null) {
				if (income.getExpPercent().equals("0")) {
					holder.expPercentView.setVisibility(View.GONE);
				} else if (income.getExpPercent().equals("null")) {
					holder.expPercentView.setVisibility(View.GONE);
				} else {
					holder.expPercentView.setVisibility(View.VISIBLE);
					holder.expPercentView.setText("+" + income.getExpPercent());
				}
			}
			if (mode == 0) {
				// Compared as text, so only exactly "0" counts; a value such as "0.00" takes the
				// money branch.
				if (income.getMoney().equals("0")) {
					holder.moneyView.setText("已转发");
					holder.stateView.setVisibility(View.INVISIBLE);
					holder.expPercentView.setVisibility(View.INVISIBLE);
				} else {
					holder.moneyView.setText("+"
							+ DecimalUtils
									.formatTwoDecimals(income.getMoney()));
					holder.stateView.setTextColor(context.getResources()
							.getColor(android.R.color.black));
					holder.stateView.setVisibility(View.VISIBLE);
					if (income.getState().equals("0")) {
						holder.stateView.setText("(待审核)");
					} else if (income.getState().equals("1")) {
						holder.stateView.setText("(已确认)");
					}
				}

			} else {
				// Here the state view is reused for the browse count, drawn in the red colour; a
				// count of "12" reads "12次浏览", and "0" hides it.
				holder.moneyView.setText("+"
						+ DecimalUtils.formatTwoDecimals(income
								.getReward()));
				holder.stateView.setTextColor(context.getResources().getColor(
						ResUtils.getColorId(context, "vj_textred")));
				if (income.getBrowseCount().equals("0")) {
					holder.stateView.setVisibility(View.INVISIBLE);
				} else {
					holder.stateView.setText(income.getBrowseCount() + "次浏览");
				}
			}

			// Keeps the first ten characters of the time string; a shorter string makes substring
			// throw StringIndexOutOfBoundsException.
			holder.timeView.setText(income.getTime().substring(0, 10));

		} else {
			InviteItem userInviteItem = inviteList.get(position);
			// Invite rows have no state or percent, so both are hidden and the rev value is shown
			// with a plus sign.
			holder.stateView.setVisibility(View.INVISIBLE);
			holder.moneyView.setText("+" + userInviteItem.getRev());
			holder.titleView.setText(userInviteItem.getTaskName());
			holder.timeView.setText(userInviteItem.getTime()
					.substring(0, 10));
			holder.expPercentView.setVisibility(View.GONE);

		}

		return convertView;
	}

	static final class IncomeViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView moneyView;
		public TextView stateView;
		public TextView expPercentView;
	}
}
