/*
 * Binds each product in the paged list to a row with an image, a title that may carry a
 * highlighted suffix, a total count, a progress bar of joined against total, and a remaining
 * count. Each row's cart button shares one click listener. Before the row is returned, the button
 * is tagged with the row's product and image view, so the listener can tell which product was
 * tapped.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import unnamed.ImageLoader;
import unnamed.ProductItem;

//夺宝产品列表////////////////////////////////////////
public final class ProductAdapter extends PagedListAdapter<ProductItem> {
	final class ProductViewHolder {
		ImageView icon;
		TextView title;
		TextView totalCount;
		ProgressBar progress;
		TextView remainCount;
		ImageView shoppingButton;
	}

	/**
	 * Attached only to rows inflated after it is set, because recycled rows keep the listener they
	 * were created with; set it before the list first draws.
	 */
	private android.view.View.OnClickListener shoppingClickListener;

	public ProductAdapter(Context context) {
		super(context);
	}
	 public final void setOnShoppingClickListener(android.view.View.OnClickListener onclicklistener)
	    {
	        shoppingClickListener = onclicklistener;
	    }
	 
	 
    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        ProductViewHolder holder = null;
        if(view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.dbm_product_item, null, false);
            holder = new ProductViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.title = (TextView)view.findViewById(R.id.title);
            holder.totalCount = (TextView)view.findViewById(R.id.totalCount);
            holder.progress = (ProgressBar)view.findViewById(R.id.progress);
            holder.remainCount = (TextView)view.findViewById(R.id.remainCount);
            holder.shoppingButton = (ImageView)view.findViewById(R.id.shopping);
            holder.shoppingButton.setOnClickListener(shoppingClickListener);
            view.setTag(holder);
        } else
        {
            holder = (ProductViewHolder)view.getTag();
        }
        ProductItem item = (ProductItem)getItem(i);
        // Empty image URLs load the default product drawable; both paths resize to a
        // DataPool.dip100 square.
        if(TextUtils.isEmpty(item.imageUrl))
        {
            ImageLoader.with(getContext()).load(R.drawable.dbm_product_default).resize(DataPool.dip100, DataPool.dip100).into(holder.icon);
        } else
        {
            ImageLoader.with(getContext()).load(item.imageUrl).placeholder(R.drawable.dbm_product_default).resize(DataPool.dip100, DataPool.dip100).into(holder.icon);
        }
        // Without a highlight the plain name is shown; with one, the highlight is appended in an
        // HTML font tag whose colour is R.color.red masked to its RGB bits, e.g. 0xFFFF0000
        // becomes "FF0000".
        holder.title.setText(TextUtils.isEmpty(item.highlight) ? item.name : Html.fromHtml((new StringBuilder(String.valueOf(item.name))).append(TextUtils.isEmpty(item.highlight) ? "" : (new StringBuilder("<font color='#")).append(String.format("%06X", getContext().getResources().getColor(R.color.red) & 0xFFFFFF)).append("'>").append(item.highlight).append("</font>").toString()).toString()));
        holder.totalCount.setText((new StringBuilder("\u603B\u9700")).append(item.totalCount).toString());
        // The bar fills by joined over total, e.g. 37 of 100 shows 37% and the remaining text ends
        // in 63.
        holder.progress.setMax(item.totalCount);
        holder.progress.setProgress(item.joinedCount);
        SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder((new StringBuilder("\u5269\u4F59")).append(item.totalCount - item.joinedCount).toString());
        // Only the first two characters, the fixed label before the number, get the colour; 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        spannablestringbuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.exchange_home_text)), 0, 2, 33);
        holder.remainCount.setText(spannablestringbuilder);
        // Tags are keyed by view ids so the shared listener can read the product and image view of
        // the tapped row; they are reset on every bind so recycled rows point at their current
        // item.
        holder.shoppingButton.setTag(R.id.shopping, item);
        holder.shoppingButton.setTag(R.id.icon, holder.icon);
        return view;
    }


}
