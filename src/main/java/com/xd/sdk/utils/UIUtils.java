/*
 * Static UI helpers: launcher shortcuts, starting and finishing activities with a fade, alert
 * dialogs, toasts, soft keyboard and password visibility, a network settings dialog, and ROM
 * detection through system properties. init must run before any showToast call, because it creates
 * the shared Toast and the Handler that showToast posts to. It also records isMIUI once, and the
 * Handler reads that flag to choose between MiuiToast and the shared Toast.
 */
package com.xd.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.xd.sdk.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UIUtils {

	public static boolean hasShortcut(Context context, String name) {
		// Queries the launcher favorites provider for rows whose title equals name. A null cursor
		// counts as no shortcut.
		final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { name }, null);

		boolean hasShortcut = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return hasShortcut;
	}

	public static void addShortcut(Context context, String name, int icon, Class<?> cls) {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);

		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// 响应点击快捷方式要运行的程序
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The component is built from the caller's own package name, so cls has to be an activity
		// in that package.
		intent.setComponent(new ComponentName(context.getPackageName(), cls.getName()));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 发送广播
		context.sendBroadcast(shortcutIntent);
	}

	public static boolean hasShortcut(Context context, int resId) {
		// Resolves the string resource to the title and delegates to the String overload.
		String name = context.getString(resId);
		return hasShortcut(context, name);
	}

	public static void show(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application start the
		// activity. The fade is applied only when context is an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		if (context instanceof Activity) {
			activityTransitionAnim((Activity) context);
		}
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		activityTransitionAnim(activity);
	}

	/**
	 * overridePendingTransition takes effect only when called right after startActivity or finish,
	 * which is why every caller invokes this immediately afterwards. It runs only when
	 * DeviceUtils.checkSDKVersion(5) returns true.
	 */
	private static void activityTransitionAnim(Activity activity, int anim1, int anim2) {
		if (activity != null && DeviceUtils.checkSDKVersion(5)) {
			activity.overridePendingTransition(anim1, anim2);
		}
	}

	public static void exit(Activity activity) {
		// finish comes first so the overridden transition applies to this exit.
		activity.finish();
		activityTransitionAnim(activity);
	}

	public static void activityTransitionAnim(Activity activity) {
		activityTransitionAnim(activity, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void show(Context context, Intent intent) {
		// The intent is started unchanged, so from a non-Activity context the caller must have set
		// FLAG_ACTIVITY_NEW_TASK on it.
		context.startActivity(intent);
		if (context instanceof Activity) {
			activityTransitionAnim((Activity) context);
		}
	}

	public static void show(Context context, Class<?> cls, Intent intent) {
		// The caller's intent is modified in place: its target class is replaced, and setFlags
		// overwrites any flags it already carried.
		intent.setClass(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		if (context instanceof Activity) {
			activityTransitionAnim((Activity) context);
		}
	}

	public static void alert(Context context, String msg) {
		// A non-Activity context always passes this check; for an Activity the alert is skipped
		// once isFinishing() is true.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
		}
	}

	public static void alert(Context context, int msgId) {
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(msgId).setPositiveButton("确定", null).show();
		}
	}

	public static void alert(Context context, String msg, String btnText, DialogInterface.OnClickListener lis) {
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(btnText, lis).show();
		}
	}

	public static void alert(Context context, CharSequence msg, String positiveText, String negText,
			DialogInterface.OnClickListener positiveLis, DialogInterface.OnCancelListener cancelLis) {
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			// cancelLis runs when the dialog is cancelled, for example by the back key, rather
			// than through a button.
			new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(positiveText, positiveLis)
					.setNegativeButton(negText, positiveLis).setOnCancelListener(cancelLis).show();
		}
	}

	/**
	 * One Toast reused for every message, so new text replaces what is on screen instead of
	 * queuing another toast.
	 */
	private static Toast mToast;

	public static void init(final Context context) {
		mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		isMIUI = isMIUI(context);
		// Handler() binds to the calling thread's Looper, so init must be called on a thread that
		// has one. Toasts are then always shown on that thread, whatever thread calls showToast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isMIUI) {
					// msg.what carries the duration and msg.obj the text, which is parsed as HTML,
					// so tags are rendered and a literal '<' has to be escaped.
					MiuiToast.makeText(context, Html.fromHtml(msg.obj.toString()), msg.what).show();
				} else {
					mToast.setDuration(msg.what);
					mToast.setText(Html.fromHtml(msg.obj.toString()));
					mToast.show();
				}
			}

		};
	}

	private static Handler handler;
	private static boolean isMIUI;

	private static void showToast(Context context, String msg, int duration) {
		// Null or empty text is dropped before anything is posted.
		if (!TextUtils.isEmpty(msg)) {
			Message m = new Message();
			m.obj = msg;
			m.what = duration;
			handler.sendMessage(m);
		}
	}

	public static void cancelToast() {
		// Only the shared Toast can be cancelled; when isMIUI is set the toasts come from
		// MiuiToast and are left showing.
		if (!isMIUI && mToast != null) {
			mToast.cancel();
		}
	}

	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(String msg, int duration) {
		showToast(BaseApplication.getContext(), msg, duration);
	}

	public static void hideInput(IBinder binder) {
		// Any exception is swallowed, so a failure leaves the keyboard up without an error.
		try {
			InputMethodManager imm = (InputMethodManager) BaseApplication.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(binder, 0);
		} catch (Exception e) {
		}
	}

	public static void showInput(View editText) {
		// Focus comes first because showSoftInput acts on the currently focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) BaseApplication.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public static void showPassword(CheckBox checkBox, final EditText editText) {
		// Each change of the check box switches editText between plain and masked text.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				showPassword(editText, isChecked);
			}
		});
	}

	/**
	 * 描述：是否明文显示密码.
	 * 
	 * @param editText
	 *            the edit text
	 * @param isShowPassword
	 *            whether to show the password as plain text
	 */
	public static void showPassword(EditText editText, boolean isShowPassword) {
		if (isShowPassword) {
			// HideReturnsTransformationMethod shows the typed characters;
			// PasswordTransformationMethod masks them.
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * Non-null while the network dialog is up; it stops a second call from opening another dialog,
	 * and each button, or a failed show, sets it back to null.
	 */
	private static AlertDialog mNetworkSettingAlertDialog;

	public static void showNetworkSettingDialog(final Context context, String message, final Runnable refresh) {
		if (context == null || message == null) {
			return;
		}
		if (mNetworkSettingAlertDialog == null) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
						.setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mNetworkSettingAlertDialog = null;

								Intent intent;
								// Above SDK 10 the public wireless settings action is used; on
								// older versions the settings activity is addressed by component
								// name.
								if (android.os.Build.VERSION.SDK_INT > 10) {
									intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName("com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction("android.intent.action.VIEW");
								}
								context.startActivity(intent);

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mNetworkSettingAlertDialog = null;
								dialog.cancel();
							}
						});

				// The retry button is added only when refresh is given. It clears the field before
				// calling refresh.run(), so refresh may open this dialog again.
				if (refresh != null) {
					builder.setNeutralButton("重试", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mNetworkSettingAlertDialog = null;
							dialog.cancel();
							refresh.run();
						}
					});
				}

				mNetworkSettingAlertDialog = builder.create();
				// TYPE_SYSTEM_ALERT lets the dialog appear without an Activity window. If adding
				// the window throws, the catch below resets the field so a later call can try
				// again.
				mNetworkSettingAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				mNetworkSettingAlertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				mNetworkSettingAlertDialog = null;
			}
		}
	}

	public static boolean isMIUI(Context context) {
		// Starts from true and keeps it whenever the getprop value is non-empty. With no value,
		// any manufacturer other than the one compared below gives false.
		boolean isMIUI = true;
		String version = getSystemProperty("ro.miui.ui.version.name");
		if (TextUtils.isEmpty(version)) {
			if (!"xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
				isMIUI = false;
			} else {
				// 没有版本属性时，根据权限编辑页面和设备信息判断
				PackageManager packageManager = context.getPackageManager();
				Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
				// Reached only when that manufacturer matches but the permission editor activity
				// is missing. Then Build.ID or BRAND decide, unless MODEL names the manufacturer,
				// which keeps true, and a MODEL containing "miui" forces false. Example: BRAND
				// matches and MODEL is "note 3", so isMiui is true and the result is true.
				if (packageManager.queryIntentActivities(intent, 0).size() <= 0) {
					boolean isMiui = "miui".equalsIgnoreCase(android.os.Build.ID);
					if ("xiaomi".equalsIgnoreCase(android.os.Build.BRAND)) {
						isMiui = true;
					}
					String model = android.os.Build.MODEL;
					if (model == null) {
						isMIUI = isMiui;
					} else {
						model = model.toLowerCase();
						if (!model.contains("xiaomi")) {
							isMIUI = isMiui;
						}
						if (model.contains("miui")) {
							isMIUI = false;
						}
					}
				}
			}
		}
		return isMIUI;
	}

	public static boolean isMIUI_V5(Context context) {
		boolean isMIUI_V5 = false;
		// Repeats the full detection and a second getprop read, then compares the version property
		// with "V5", ignoring case.
		if (isMIUI(context)) {
			String version = getSystemProperty("ro.miui.ui.version.name");
			if ("V5".equalsIgnoreCase(version)) {
				isMIUI_V5 = true;
			}
		}
		return isMIUI_V5;
	}

	public static boolean isMIUI_V6(Context context) {
		boolean isMIUI_V6 = false;
		if (isMIUI(context)) {
			String version = getSystemProperty("ro.miui.ui.version.name");
			if ("V6".equalsIgnoreCase(version)) {
				isMIUI_V6 = true;
			}
		}
		return isMIUI_V6;
	}

	/**
	 * Runs the getprop command and returns the first line of its output: "" when exec or the read
	 * throws IOException, and null when the process prints nothing, since readLine returns null at
	 * end of stream. Callers use TextUtils.isEmpty to cover both.
	 */
	public static String getSystemProperty(String propName) {
		String line = "";
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}

}
