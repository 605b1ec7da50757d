/*
 * Binds each buyer entry from the paged list to a row showing an avatar, name, IP, count and time
 * text, reusing inflated rows through a view holder kept in the row's tag.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.ScreenScal;

import unnamed.ImageLoader;
import unnamed.UserDetail;

//购买用户列表适配器
public final class BuyUserAdapter extends PagedListAdapter<UserDetail> {
	
	/**
	 * Avatar edge in pixels, 40 dp converted once per adapter and used to resize remote avatars.
	 */
	private int imageSize = ScreenScal.dip2px(40.0F);

	public BuyUserAdapter(Context context) {
		super(context);
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		BuyUserViewHolder buyuserviewholder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag, so a new field must be added both here and in BuyUserViewHolder.
		if (view == null) {
			buyuserviewholder = new BuyUserViewHolder();
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.dbm_buyuser_item, null);
			buyuserviewholder.head = (ImageView) view
					.findViewById(R.id.userHead);
			buyuserviewholder.userName = (TextView) view
					.findViewById(R.id.userName);
			buyuserviewholder.ip = (TextView) view.findViewById(R.id.ip);
			buyuserviewholder.buyCount = (TextView) view
					.findViewById(R.id.buyCount);
			buyuserviewholder.buyTime = (TextView) view
					.findViewById(R.id.buyTime);
			view.setTag(buyuserviewholder);
		} else {
			buyuserviewholder = (BuyUserViewHolder) view.getTag();
		}
		UserDetail userdetail = (UserDetail) getItem(position);
		// Users without an avatar URL get the default head drawable; otherwise that drawable is
		// the placeholder while the URL loads.
		if (TextUtils.isEmpty(userdetail.userIdentity))
			ImageLoader.with(getContext()).load(R.drawable.dbm_head)
					.into(buyuserviewholder.head);
		else
			ImageLoader.with(getContext()).load(userdetail.userIdentity).placeholder(
					R.drawable.dbm_head).resize(imageSize, imageSize).into(
					buyuserviewholder.head);
		buyuserviewholder.userName.setText(userdetail.getDisplayName());
		buyuserviewholder.ip.setText(userdetail.ipAddress);
		// The int is turned into a String first, because TextView.setText(int) would treat it as a
		// string resource id.
		buyuserviewholder.buyCount.setText((new StringBuilder()).append(
				userdetail.bindCount).toString());
		buyuserviewholder.buyTime.setText(userdetail.getDecodedBankToken());
		return view;
	}

	final class BuyUserViewHolder {
		ImageView head;
		TextView userName;
		TextView ip;
		TextView buyCount;
		TextView buyTime;
	}

}
