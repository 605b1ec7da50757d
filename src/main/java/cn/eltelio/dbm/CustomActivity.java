package cn.eltelio.dbm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eltelio.fx.R;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.AndroidUtils;
import unnamed.ImageLoader;
import unnamed.StreamUploader;

/**
 * Profile screen that shows account fields and replaces the avatar through the camera or gallery,
 * an optional square crop, then an upload.
 */
public class CustomActivity extends MyActivity implements View.OnClickListener
{
	private AlertDialog pickDialog;
	private String capturePath;
	/**
	 * Set only when the avatar row is clicked. Capture, crop and save all build their file paths
	 * under it.
	 */
	private File tempDir;

	String finalPhotoPath;

	AlertDialog progressDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_activity_custom);
		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.headLayout).setOnClickListener(this);
		ImageView head = (ImageView) findViewById(R.id.head);
		if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath))
		{
			ImageLoader
					.with(this)
					.load(new File(MyApplication.appHelper.avatarPath))
					.placeholder(R.drawable.dbm_head)
					.size(DataPool.dip50, DataPool.dip50)
					.into(head);
		}
		else if (!TextUtils.isEmpty(MyApplication.appHelper.headUrl))
		{

			ImageLoader.with(this).load(MyApplication.appHelper.headUrl)
					.placeholder(R.drawable.dbm_head)
					.size(DataPool.dip50, DataPool.dip50)
					.into(head);
		}
		findViewById(R.id.nickLayout).setOnClickListener(this);
		((TextView) findViewById(R.id.uid))
				.setText(MyApplication.appHelper.userId);
		((TextView) findViewById(R.id.dbuid)).setText(
				MyApplication.appHelper.dbUserId);
		((TextView) findViewById(R.id.userName)).setText(
				MyApplication.appHelper.userName);
		if (DataPool.hasUserInfo())
		{
			findViewById(R.id.userLayout).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.nick)).setText(
				MyApplication.appHelper.nickName);
	}

	public static void pickFromGallery(Activity activity)
	{
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try
		{
			// Request code 9162 is matched in onActivityResult as the gallery result.
			activity.startActivityForResult(i, 9162);
		}
		catch (ActivityNotFoundException e)
		{
			UIUtils.showToast("\u6ca1\u7528\u53ef\u7528\u7684\u56fe\u5e93\u8f6f\u4ef6");
		}
	}

	/**
	 * The camera writes straight into a file under tempDir, and capturePath remembers it because
	 * the result intent may carry no data.
	 */
	protected final void captureFromCamera()
	{
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		String fileName = "temp_camera" + String.valueOf((System.currentTimeMillis()));
		File file = new File(tempDir, fileName);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		capturePath = uri.getPath();
		startActivityForResult(intent, 1458);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		L.w(" onActivityResult result = "
				+ (intent == null ? "null" : intent.getDataString()));
		if (resultCode == RESULT_OK)
		{
			// 1211 is the nickname screen, 9162 the gallery, 1458 the camera and 1111 the crop
			// output.
			switch (requestCode)
			{
				case 1211:
					((TextView) findViewById(R.id.nick)).setText(
							MyApplication.appHelper.nickName);
					break;
				case 9162:
					final String imageFile = AndroidUtils
							.getFilePathFromUri(this, intent.getData());
					// A non-square image is sent to the cropper and uploaded later under 1111. A
					// square one is uploaded now.
					if (!cropToSquare(imageFile))
					{
						saveAndUpload(imageFile);
					}
					break;
				case 1458:
					System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA " + capturePath);
					// A square camera photo deliberately falls through to 1111 and is uploaded
					// from capturePath. A non-square one waits for the crop result instead.
					if (capturePath != null)
					{
						if (cropToSquare(capturePath))
						{
							break;
						}
					}
					else
					{
						break;
					}
					// 无需裁剪时继续上传
				case 1111:
					// Here capturePath is either the square camera file or the crop output set by
					// cropToSquare. Falling into default does nothing more.
					saveAndUpload(capturePath);
				default:
					break;
			}
		}
	}

	/**
	 * Returns true only when a crop activity was started. Only the bounds are decoded, so no
	 * bitmap memory is used.
	 */
	private boolean cropToSquare(String galleryPath)
	{
		boolean result;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(galleryPath, opts);

		int wOrig = opts.outWidth;
		int hOrig = opts.outHeight;
		if (wOrig != hOrig)
		{
			int size = Math.min(wOrig, hOrig);
			// The output side is the shorter edge capped at 500. For example, an 800x600 image
			// gives a 500x500 crop.
			size = Math.min(size, 500);
			Uri resultImageUri = Uri.fromFile(new File(galleryPath));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(resultImageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			String fileName = "temp_" + String.valueOf(System.currentTimeMillis());
			File file = new File(tempDir, fileName);
			// capturePath is overwritten so that the 1111 result uploads the cropped file rather
			// than the source.
			capturePath = file.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 1111);
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * 缩放后保存为PNG并上传为头像
	 */
	private void saveAndUpload(String galleryFile)
	{
		Bitmap bm = AndroidUtils.decodeSampledBitmap(
				galleryFile,
				500,
				500, false);
		if (bm == null)
		{
			return;
		}
		// Each save uses a new timestamped name, so earlier temp files are not overwritten.
		String fileName = "temp_" + String.valueOf(System.currentTimeMillis());
		File file = new File(tempDir, fileName);
		finalPhotoPath = file.getAbsolutePath();
		String galleryPath = finalPhotoPath;

		File outfile = new File(galleryPath);
		if (outfile.exists())
			outfile.delete();
		try
		{
			FileOutputStream fos = new FileOutputStream(outfile);
			// PNG is lossless, so the quality value 90 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			L.w("\u4fdd\u5b58\u6210\u529f " + galleryPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// The bar reserves 0 to 30 for preparation. Upload progress fills the rest of the range,
		// 30 to 100.
		final ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		int dip10 = ScreenScal.dip2px(10);
		bar.setPadding(dip10, dip10, dip10, dip10);
		bar.setIndeterminate(false);
		bar.setMax(100);
		final StreamUploader uploader = new StreamUploader(
				ServerApi.getUserPhotoUrl());
		uploader.setListener(new StreamUploader.UploadListener()
		{

			@Override
			public void onSuccess(String message)
			{
				// Upload callbacks may arrive off the UI thread. The dialog is skipped if the
				// activity is finishing, and UI work is posted with runOnUiThread.
				if (progressDialog2 != null && !isFinishing())
				{
					progressDialog2.dismiss();
				}
				progressDialog2 = null;
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						UIUtils.showToast("\u5934\u50cf\u4e0a\u4f20\u6210\u529f");
						ImageView head = (ImageView) findViewById(R.id.head);
						if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath))
						{
							ImageLoader
									.with(CustomActivity.this)
									.load(new File(MyApplication.appHelper.avatarPath))
									.placeholder(R.drawable.dbm_head)
									.size(DataPool.dip50, DataPool.dip50)
									.into(head);
						}
					}
				});
				// The new local path is recorded only on success. Failure paths reload the
				// previous avatar.
				MyApplication.appHelper.avatarPath = finalPhotoPath;
				L.w("finalPotoPath=" + finalPhotoPath);
			}

			@Override
			public void onHttpError(final int status, final String message)
			{
				if (progressDialog2 != null && !isFinishing())
				{
					progressDialog2.dismiss();
				}
				progressDialog2 = null;
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						UIUtils.showToast("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25 : " + status + " " + message);
						ImageView head = (ImageView) findViewById(R.id.head);
						if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath))
						{
							ImageLoader
									.with(CustomActivity.this)
									.load(new File(MyApplication.appHelper.avatarPath))
									.placeholder(R.drawable.dbm_head)
									.size(DataPool.dip50, DataPool.dip50)
									.into(head);
						}
					}
				});
			}

			@Override
			public void onFailure(final String message)
			{
				if (progressDialog2 != null && !isFinishing())
				{
					progressDialog2.dismiss();
				}
				progressDialog2 = null;
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						UIUtils.showToast("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25 : " + message);
						ImageView head = (ImageView) findViewById(R.id.head);
						if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath))
						{
							ImageLoader
									.with(CustomActivity.this)
									.load(new File(MyApplication.appHelper.avatarPath))
									.placeholder(R.drawable.dbm_head)
									.size(DataPool.dip50, DataPool.dip50)
									.into(head);
						}
					}
				});
			}

			@Override
			public void onCancelled()
			{
				if (progressDialog2 != null && !isFinishing())
				{
					progressDialog2.dismiss();
				}
				progressDialog2 = null;
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						UIUtils.showToast("\u5934\u50cf\u4e0a\u4f20\u5df2\u53d6\u6d88");
						ImageView head = (ImageView) findViewById(R.id.head);
						if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath))
						{
							ImageLoader
									.with(CustomActivity.this)
									.load(new File(MyApplication.appHelper.avatarPath))
									.placeholder(R.drawable.dbm_head)
									.size(DataPool.dip50, DataPool.dip50)
									.into(head);
						}
					}
				});
			}

			@Override
			public void onProgress(final int uploaded, final int total)
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						// This maps upload progress into 30 to 100. For example, 500 of 1000 bytes
						// gives 65.
						bar.setProgress(uploaded * 70 / total + 30);
					}
				});
			}
		});
		progressDialog2 = new AlertDialog.Builder(this)
				.setTitle("\u5934\u50cf\u4e0a\u4f20\u4e2d")
				.setView(bar)
				.create();
		// Cancelling the dialog stops the upload, which then reports through onCancelled.
		progressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				uploader.cancel();
			}
		});
		if (!isFinishing())
		{
			progressDialog2.show();
		}
		bar.setMax(100);
		// The upload runs on a worker thread so the network I/O does not block the UI thread.
		new Thread()
		{

			@Override
			public void run()
			{
				System.gc();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						bar.setProgress(30);
					}
				});
				try
				{
					// This reads the PNG written above. If that write failed, the file may be
					// missing, and the catch below reports the failure.
					uploader.upload(new FileInputStream(finalPhotoPath));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					if (progressDialog2 != null && !isFinishing())
					{
						progressDialog2.dismiss();
					}
					progressDialog2 = null;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							UIUtils.showToast("\u4e0a\u4f20\u5934\u50cf\u5931\u8d25");
							ImageView head = (ImageView) findViewById(R.id.head);
							if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath))
							{
								ImageLoader
										.with(CustomActivity.this)
										.load(new File(MyApplication.appHelper.avatarPath))
										.placeholder(R.drawable.dbm_head)
										.size(DataPool.dip50, DataPool.dip50)
										.into(head);
							}
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.headLayout:
				// tempDir is created here, before either picker can run, because capture and crop
				// both depend on it.
				tempDir = new File(BaseApplication.BaseAppConfig.ImageCachedPath, "temp");
				if (!tempDir.exists())
					tempDir.mkdirs();
				// The picker dialog is built once and reused on later clicks.
				if (pickDialog == null)
				{
					final CharSequence[] items = {
							"\u62cd\u7167",
							"\u4ece\u56fe\u7247\u5e93\u9009\u62e9",
					};
					pickDialog = new AlertDialog.Builder(this)
							.setTitle("\u9009\u62e9")
							.setItems(items, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int item)
								{
									if (item == 0)
									{
										captureFromCamera();
									}
									else
									{
										pickFromGallery(CustomActivity.this);
									}
								}
							}).create();
					pickDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{

						}
					});
				}
				pickDialog.show();
				break;
			case R.id.nickLayout:
				startActivityForResult(new Intent(CustomActivity.this, NickActivity.class), 1211);
				break;

			default:
				break;
		}
	}
}
