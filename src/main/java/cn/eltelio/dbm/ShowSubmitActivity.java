/*
 * Publishes a "show" post for the prize passed in the "prize" extra. Each picked picture is
 * decoded, added to the grid and uploaded at once on its own thread. Upload callbacks write
 * progress and the returned URL into the shared ImageItem2, then ask the main-thread handler to
 * redraw the grid; a failed upload removes its item. Submit requires a title, a comment and a URL
 * for every picture, sends the comma-joined URLs, and on a positive code returns the server
 * message with RESULT_OK. Tapping a picture swaps the content view to a full-screen pager, and
 * back or showForm swaps the kept form view back.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.dbm.view.ImagePagerView;
import cn.eltelio.network.ApiCallback;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.view.FullGridView;

import unnamed.AndroidUtils;
import unnamed.DialogMessage;
import unnamed.ImageItem2;
import unnamed.ImageLoader;
import unnamed.PrizeInfo;
import unnamed.StreamUploader;
import unnamed.StreamUploader.UploadListener;

/**
 * 发布“晒单”的页面
 */
public class ShowSubmitActivity extends PickerImageActivity {
	PrizeInfo prize;
	private FullGridView gridView;
	private int itemWidth, itemHeight;
	ImageGridAdapter imageAdapter;
	EditText titleEdit, commentEdit;
	private View formView;
	/**
	 * True while formView is the content view; onBackPressed uses it to decide between closing and
	 * returning from the pager.
	 */
	boolean formShown = true;
	/**
	 * Created during field initialisation on the UI thread, so its messages run on the main
	 * thread. The message content is ignored, and every message just redraws the grid.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			imageAdapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand and kept, so showForm can restore this same view, with its typed text,
		// after the pager replaced it.
		formView = getLayoutInflater().inflate(R.layout.dbm_show_submit, null);
		setContentView(formView);
		prize = (PrizeInfo) getIntent().getSerializableExtra("prize");
		if (prize == null) {
			UIUtils.showToast("数据异常，请重启程序后再试");
			setResult(RESULT_CANCELED);
			finish();
		} else {
			findViewById(R.id.back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			if (!TextUtils.isEmpty(prize.imageUrl))
				ImageLoader.with(this).load(prize.imageUrl).placeholder(R.drawable.dbm_product_default).resize(DataPool.dip60, DataPool.dip60).into((ImageView) findViewById(R.id.icon));
			((TextView) findViewById(R.id.name)).setText(prize.getName());
			titleEdit = (EditText) findViewById(R.id.title);
			commentEdit = (EditText) findViewById(R.id.text);
			((ImageView) findViewById(R.id.addPic)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPickDialog();
				}
			});
			gridView = (FullGridView) findViewById(R.id.picGridView);
			imageAdapter = new ImageGridAdapter();
			gridView.setAdapter(imageAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The pager gets the adapter's own list, so it shows the current pictures in
					// grid order.
					ImagePagerView pagerView = new ImagePagerView(ShowSubmitActivity.this, imageAdapter.getItems());
					pagerView.setCurrentItem(arg2);
					// Replaces the whole form with the pager. Clearing formShown makes back return
					// to the form instead of finishing.
					setContentView(pagerView); formShown = false;
				}
			});
			((Button) findViewById(R.id.submit)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = titleEdit.getText().toString();
					if (TextUtils.isEmpty(title)) { titleEdit.setError("标题不能为空！"); return; }
					String comment = commentEdit.getText().toString();
					if (TextUtils.isEmpty(comment)) { commentEdit.setError("评论不能为空！"); return; }
					// Builds "u1,u2,u3" in grid order. Any item without a URL is still uploading,
					// so the submit stops there. With no pictures, urls stays empty and is sent as
					// is.
					String urls = ""; for (ImageItem2 item : imageAdapter.getItems()) {
						L.w("item=" + item.url);
						if (TextUtils.isEmpty(item.url)) { UIUtils.showToast("还有图片未上传成功，请等待上传成功后，再提交"); return; }
						urls = urls + item.url + ",";
					}
					// Drops the trailing comma left by the loop: "a,b," becomes "a,b".
					if (urls.length() > 0) urls = urls.substring(0, urls.length()-1);
					showLoading();
					// Each overridden callback calls super first and then dismisses the progress
					// dialog; only the success path with a positive code closes the page.
					ServerApi.uploadDbSdImg2(prize.id, title, comment, urls, new ApiCallback(ShowSubmitActivity.this){
						@Override
						public void applyResponse(DialogMessage msg) {
							super.applyResponse(msg);
							dismissProgressDialog();
							// A positive code counts as success, and the message is returned to
							// the caller under "ResponseInfo".
							if(msg.code>0) {
								Intent i = new Intent();
								i.putExtra("ResponseInfo", msg);
								setResult(RESULT_OK, i);
								finish();
							}
							else
								msg.showDialog(ShowSubmitActivity.this);
						}
						@Override
						public void onFailure(HttpFailureException failException) {
							super.onFailure(failException);
							dismissProgressDialog();
						}
						@Override
						public void handleResult(DialogMessage msg) {
							super.handleResult(msg);
							dismissProgressDialog();
						}
					});
				}
			});
			// Three columns with four 5dp gaps, in a 3:4 cell. For example, 1080px at density 3
			// gives (1080 - 60) / 3 = 340 wide and 340 * 720 / 540 = 453 tall.
			itemWidth = (ScreenScal.getScreenWidth() - ScreenScal.dip2px(5) * 4) / 3;
			itemHeight = itemWidth * 720 / 540;
		}
	}
	@Override
	public final void onImageSelected(String path) {
		L.w("filePath" + path);
		// The 540 by 720 bounds match the 3:4 cell shape used for the grid.
		Bitmap b = AndroidUtils.decodeSampledBitmap(path, 540, 720, true);
		if (b != null) {
			final ImageItem2 item = new ImageItem2();
			item.progress = 0;
			item.bitmap = b;
			item.progress = 0;
			// The upload URL is tied to this prize, so each picture is uploaded against it.
			final StreamUploader uploader = new StreamUploader(ServerApi.getDbSdImgUploadUrl(prize.id));
			// A failed upload takes its picture off the grid, so that it blocks no later submit.
			final Runnable removeItem = new Runnable() {public void run() {imageAdapter.getItems().remove(item); imageAdapter.notifyDataSetChanged();}};
			UploadListener uploadLis = new UploadListener() {
				@Override
				public void onSuccess(String msg) {
					L.w("msg=" + msg);
					item.progress = 100;
					item.url = msg;
					handler.sendEmptyMessage(0);
				}
				@Override
				public void onHttpError(int code, String msg) {
					UIUtils.showToast("图片上传失败 : " + code + " " + msg);
					handler.post(removeItem);
				}
				@Override
				public void onFailure(String msg) {
					UIUtils.showToast("图片上传失败 : " + msg);
					handler.post(removeItem);
				}
				@Override
				public void onCancelled() {
					UIUtils.showToast("图片上传已取消");
				}
				@Override
				public void onProgress(int count, int total) {
					// Whole-percent progress: 300 of 1200 bytes gives 25. Reaching 100 hides the
					// cell's progress bar.
					item.progress = count * 100 / total;
					handler.sendEmptyMessage(0);
				}
			};
			uploader.setListener(uploadLis);
			// Encoding and uploading run off the main thread, with a garbage collection first
			// before the JPEG stream is built.
			new Thread(){public void run() {System.gc();uploader.upload(AndroidUtils.bitmapToJpegStream(item.bitmap));}}.start();
			// The item appears right away with progress 0, so its bar shows while the upload runs.
			imageAdapter.addItem(item);
		} else UIUtils.showToast("图片加载失败!");
	}
	@Override
	public void onBackPressed() {
		if (formShown) super.onBackPressed();
		else showForm();
	}
	/**
	 * Restores the kept form and redraws the grid, since uploads may have changed items while the
	 * pager was shown.
	 */
	public final void showForm() {
		setContentView(formView);
		imageAdapter.notifyDataSetChanged();
		formShown = true;
	}
	final class ImageGridAdapter extends BaseAdapter {
		/**
		 * Submit, the pager and the failure runnable all read or change this one list.
		 */
		ArrayList<ImageItem2> items = new ArrayList<ImageItem2>();
		public final void addItem(ImageItem2 item) { items.add(item); this.notifyDataSetChanged(); }
		public final ArrayList<ImageItem2> getItems() { return items; }
		@Override
		public int getCount() { return items.size(); }
		@Override
		public Object getItem(int position) { return items.get(position); }
		@Override
		public long getItemId(int position) { return position; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.dbm_show_img_item, null);
				convertView.setTag(holder);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				// Every cell uses the fixed size computed in onCreate, so the grid stays uniform
				// whatever the bitmap size.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			}
			else holder = (ViewHolder) convertView.getTag();
			ImageItem2 item = items.get(position);
			holder.image.setImageBitmap(item.bitmap);
			// Progress of 100 or more counts as uploaded; below that, the bar shows the current
			// percentage.
			if (item.progress >= 100) {
				holder.progress.setVisibility(View.GONE);
			} else {
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setProgress(item.progress);
			}
			return convertView;
		}
		final class ViewHolder {
			ImageView image;
			ProgressBar progress;
		}
	}
}
