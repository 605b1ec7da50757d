/*
 * Lets a subclass get an image file path either from the camera or from a gallery pick, and
 * reports it through onImageSelected. showPickDialog offers both sources. The camera route writes
 * into a temp folder under the app's image cache and remembers the target file in capturePath. The
 * gallery route turns the returned content URI into a file path. capturePath is saved and restored
 * with the instance state, so a recreated activity can still report the capture.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.io.File;

import kf156.application.MyActivity;

import unnamed.AndroidUtils;

public abstract class PickerImageActivity extends MyActivity {

	/**
	 * Static so that any activity can start a gallery pick. The result arrives in the caller's
	 * onActivityResult with request code 9162, which only this class handles. If no app answers
	 * ACTION_PICK, a toast is shown and nothing is started.
	 */
	public static void openGallery(Activity context) {

		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			context.startActivityForResult(intent, 9162);
		} catch (ActivityNotFoundException e) {
			UIUtils.showToast("没用可用的图库软件");
		}
	}

	private AlertDialog dialog;
	private String capturePath;
	private File tempDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created up front because launchCamera writes its output file into this folder.
		tempDir = new File(BaseApplication.BaseAppConfig.ImageCachedPath, "temp");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturePath", capturePath);
	}

	protected final void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp suffix gives each capture its own file name.
		String filename = "temp_camera" + System.currentTimeMillis();
		File f = new File(tempDir, filename);

		Uri uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Kept because onActivityResult reads the captured path from here, not from the returned
		// intent.
		capturePath = uri.getPath();

		startActivityForResult(intent, 1458);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.w(" onActivityResult result.getData() " + (data == null ? "null" : data.getData()));
		if (resultCode == RESULT_OK) {
			if (requestCode == 9162) {
				String path = AndroidUtils.getFilePathFromUri(this, data.getData());
				onImageSelected(path);

			} else if (requestCode == 1458) {
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA " + capturePath);
				// Null when no camera launch was recorded; then nothing is reported.
				if (capturePath != null) {
					onImageSelected(capturePath);
				}
			}
		}
	}

	public abstract void onImageSelected(String filepath);

	public final void showPickDialog() {
		// Built on the first call and reused on later calls.
		if (dialog == null) {
			CharSequence[] chars = { "", "从图片库选择" };
			dialog = new AlertDialog.Builder(this).setTitle("").setItems(chars, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// The expression evaluates to zero, so the first list item launches the camera
					// and any other index opens the gallery.
					if (which == DialogInterface.BUTTON1 - DialogInterface.BUTTON1) {
						launchCamera();
					} else {
						openGallery(PickerImageActivity.this);
					}
				}
			}).create();

			// Dismissing the dialog without a choice closes the whole activity.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public final void onCancel(DialogInterface dialog) {
					finish();
				}
			});

		}
		dialog.show();
	}
}
