/*
 * Shows one shared order passed in the "show" extra: the winner's avatar, name and result fields
 * when the order has a refund with a winner, then the title, the text and a vertical column of
 * pictures. Each entry of the comma-separated sourceUnit gets a placeholder ImageView and an
 * asynchronous load task, which resizes that view to the content width once its bitmap arrives.
 * Tapping the winner's name opens the user center, and tapping the result block opens the product
 * detail for that period. imageWidth and imageMargin are set in onCreate before any task is
 * queued, and the tasks read them later.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;

import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.ImageLoader;
import unnamed.OrderItem;
import unnamed.UserInfo;

/**
 * “晒单”详情页面
 */
public class ShowDetailActivity extends MyActivity implements OnClickListener {
	/**
	 * onClick reads info.refund.winner and info.refund without null checks; this holds because the
	 * two click listeners are registered only inside the refund and winner check in onCreate.
	 */
	private OrderItem info;
	private LinearLayout imageLayout;
	private int imageWidth, imageMargin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_show_detail);
		info = (OrderItem) getIntent().getSerializableExtra("show");
		if (info == null) {
			UIUtils.showToast("数据错误，请重启应用后再试");
			finish();
		} else {
			// Full screen width minus 30dp of padding. For example, 1080px at density 3 gives 1080
			// - 90 = 990px.
			imageWidth = ScreenScal.getScreenWidth()-ScreenScal.dip2px(30);
			imageMargin = ScreenScal.dip2px(10);
			findViewById(R.id.back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Without a refund or winner, these views keep their layout defaults and get no click
			// listener, so onClick cannot be reached for them.
			if (info.refund!=null&&info.refund.winner!=null) {
				if (!TextUtils.isEmpty(info.refund.winner.userIdentity))
					ImageLoader.with(this).load(info.refund.winner.userIdentity).placeholder(R.drawable.dbm_head).resize(DataPool.dip60, DataPool.dip60).into((ImageView) findViewById(R.id.head));
				TextView userName = (TextView) findViewById(R.id.userName);
				userName.setText(info.refund.winner.getDisplayName()); userName.setOnClickListener(this);
				findViewById(R.id.resultLayout).setOnClickListener(this);
				((TextView) findViewById(R.id.name)).setText(info.refund.getName());
				((TextView) findViewById(R.id.buyCount)).setText(String.valueOf(info.refund.winner.bindCount));
				((TextView) findViewById(R.id.luckyNumber)).setText(String.valueOf(info.refund.winner.realName));
				((TextView) findViewById(R.id.resultTime)).setText(info.refund.winner.getResultTime());
			}
			((TextView) findViewById(R.id.title)).setText(info.payType);
			((TextView) findViewById(R.id.text)).setText(info.summary);
			imageLayout = (LinearLayout) findViewById(R.id.imgLayout);
			if (!TextUtils.isEmpty(info.sourceUnit)) {
				// Each comma-separated entry becomes one view, appended in order; the default
				// drawable stays until the load finishes.
				String[] images = info.sourceUnit.split(",");
				for (String s : images) {
					ImageView v = new ImageView(this);
					v.setImageResource(R.drawable.dbm_product_info_default);
					imageLayout.addView(v);
					ImageManager.getInstance().loadImage(new ScaledImageLoadTask(s, v));
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the name view and the result block are registered with this listener, so only these
		// two ids reach this method.
		switch (v.getId()) {
		case R.id.userName:
			UserInfo u = info.refund.winner;
			Intent i = new Intent(ShowDetailActivity.this, UserCenterActivity.class);
			i.putExtra("user", u.toString());
			startActivity(i);
			break;
		case R.id.resultLayout:
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("id", info.refund.productId);
			intent.putExtra("numberPeriods", info.refund.numberPeriods);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Keeps its own reference to the view because it must change that view's layout params after
	 * the load, not just its bitmap.
	 */
	final class ScaledImageLoadTask extends ImageLoadTask {
		private ImageView imageView;

		@Override
		public final void onLoaded(Bitmap result) {
			super.onLoaded(result);
			// scale the image to the full width, keeping its aspect ratio
			if (result != null) {
				// Keeps the aspect ratio with integer math. For example, a 600x400 bitmap with
				// imageWidth 990 gets 990 * 400 / 600 = 660px.
				int height = imageWidth * result.getHeight() / result.getWidth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, height);
				params.bottomMargin = imageMargin;
				imageView.setLayoutParams(params);
			}
		}

		public ScaledImageLoadTask(String uri, ImageView imageView) {
			super(uri, imageView);
			this.imageView = imageView;
		}
	}
}
