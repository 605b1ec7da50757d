/*
 * Screen metrics and dp/px conversions, read from the application context's DisplayMetrics. Each
 * getter caches its value in a public static field the first time it finds that field at zero, so
 * later display changes such as rotation are not seen unless a caller resets the field to 0. The
 * scale factors compare the screen with a 640×960 pixel layout.
 */
package com.xd.sdk.utils;

import android.util.DisplayMetrics;

import com.xd.sdk.BaseApplication;

public class ScreenScal {

	public static int DPI = 0;
	public static float DENSITY = 0f;
	public static float SCAL_X = 0f;
	public static float SCAL_Y = 0f;
	public static int SCREEN_HEIGHT = 0;
	public static int SCREEN_WIDTH = 0;
	public static int STATUSBAR_HEIGHT = 25;

	public static float getDensity() {
		if (DENSITY == 0f) {
			DENSITY = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		}
		return DENSITY;
	}

	public static int getDPI() {
		if (DPI == 0) {
			DPI = BaseApplication.getContext().getResources().getDisplayMetrics().densityDpi;
		}
		return DPI;
	}

	public static float getScalX() {
		if (SCAL_X == 0f) {
			// Example: a 1080 px wide screen gives 1080 / 640 = 1.6875.
			SCAL_X = ((float) getScreenWidth()) / 640f;
		}
		return SCAL_X;
	}

	public static float getScalY() {
		if (SCAL_Y == 0f) {
			SCAL_Y = ((float) getScreenHeight()) / 960f;
		}
		return SCAL_Y;
	}

	public static int getScreenHeight() {
		if (SCREEN_HEIGHT == 0) {
			// Sets width and height together, so the first call to either getter caches both.
			initScreenWH();
		}
		return SCREEN_HEIGHT;
	}

	public static int getScreenWidth() {
		if (SCREEN_WIDTH == 0) {
			initScreenWH();
		}
		return SCREEN_WIDTH;
	}

	private static void initScreenWH() {
		DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
		SCREEN_WIDTH = displayMetrics.widthPixels;
		SCREEN_HEIGHT = displayMetrics.heightPixels;
	}

	public static int dip2px(float dipValue) {
		float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest: 11 dp at density 1.5
		// gives 16.5 + 0.5 = 17.
		return (int) (dipValue * scale + 0.5f);
	}

	public static float dip2pxF(float dipValue) {
		float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		// The 0.5 stays in the float result, so 10 dp at density 1.5 returns 15.5.
		return (float) (dipValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static float px2dipF(float pxValue) {
		float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		return (float) (pxValue / scale + 0.5f);
	}
}
