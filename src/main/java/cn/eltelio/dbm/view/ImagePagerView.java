/*
 * Shows a full-screen preview of a list of bitmaps inside ShowSubmitActivity, paged with a
 * ViewPager, and lets the user delete the current image. The images list is modified in place by
 * deletion, and the inner adapter reads it directly. The title shows a 1-based position over the
 * list size. The back button, and deleting the last image, both hand control back to the activity
 * through showForm.
 */
package cn.eltelio.dbm.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.dbm.ShowSubmitActivity;
import cn.eltelio.fx.R;

import com.xd.sdk.utils.L;

import java.util.ArrayList;

import unnamed.ImageItem2;

/**
 * 大图预览界面. 在ShowSubmitActivity中弹出
 */
public final class ImagePagerView extends LinearLayout implements View.OnClickListener {
	private ViewPager pager;
	private TextView titleView;
	private ShowSubmitActivity activity;
	private AlertDialog deleteDialog;
	private ArrayList<ImageItem2> images;
	private PagerImageAdapter pagerAdapter;
	
	/**
	 * Only the reference to the caller's list is stored, so removals made here are seen by the
	 * caller.
	 */
	public ImagePagerView(ShowSubmitActivity activity, 
			ArrayList<ImageItem2> images) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.dbm_image_pager, this);
		this.activity = activity;
		this.images = images;
		findViewById(R.id.back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		// The title starts at the first position before the pager is set up; with an empty list it
		// reads "1/0".
		updateTitle(0);
		((ImageButton) findViewById(R.id.del)).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new PagerImageAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override public final void onPageScrollStateChanged(int state) {}
			@Override public final void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			// Keeps the title in step with swipes.
			@Override public final void onPageSelected(int position) {
				updateTitle(position);
			}
		});
	}
	
	public final void setCurrentItem(int item) {
		pager.setCurrentItem(item);
	}
	
	/**
	 * curIndex is 0-based; for example, index 2 of 5 images shows "3/5".
	 */
	private void updateTitle(int curIndex){
		titleView.setText(new StringBuilder().append(curIndex+1)
				.append("/").append(images.size()).toString());
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			activity.showForm();
			break;
		case R.id.del:
			// The dialog is built on the first delete and reused for later ones.
			if(deleteDialog == null){
				deleteDialog = new AlertDialog.Builder(activity)
					.setTitle("图片删除").setMessage("确定删除该图片吗？")
					.setPositiveButton("确定", deleteListener)
					.setNegativeButton("取消", null)
					.create();
			}
			deleteDialog.show();
			break;
		}
	}
	
	private DialogInterface.OnClickListener deleteListener = 
			new DialogInterface.OnClickListener() {

		// Removes the entry at the pager's current index, then notifyDataSetChanged rebuilds every
		// page because getItemPosition returns POSITION_NONE. The title is then read back from the
		// pager's index after the change.
		@Override public final void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){
				L.w("viewPager.getCurrentItem()="+pager.getCurrentItem());
				images.remove(pager.getCurrentItem());
				pagerAdapter.notifyDataSetChanged();
				updateTitle(pager.getCurrentItem());
				// When nothing is left to preview, the form is shown again.
				if(images.size() == 0){
					activity.showForm();
				}
			}
		}
	};
	
	// ====================私有内部类===========================
	
	private final class PagerImageAdapter extends PagerAdapter {

		@Override
		public final int getCount() {
			// A null list counts as zero pages.
			return (images == null) ? 0 : images.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView that instantiateItem returned. It is removed from the
			// pager, and its bitmap is cleared so the view no longer holds it.
			ImageView view = (ImageView) object;
			if(view != null){
				container.removeView(view);
				view.setImageBitmap(null);
			}
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// A position past the end of the current list is not built here but passed to the base
			// PagerAdapter.
			if(position >= images.size()){
				return super.instantiateItem(container, position);
			}
			
			L.i("instantiateItem position="+position);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageBitmap(images.get(position).bitmap);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public final int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
			// recreate all pages, so the pages match the list after a removal shifts the indexes.
			return POSITION_NONE;
		}
	}
}
