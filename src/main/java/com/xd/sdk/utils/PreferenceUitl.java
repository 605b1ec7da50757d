/*
 * Wraps one named SharedPreferences file: the constructor opens it and creates a single Editor,
 * getters read straight from the preferences, and each put, remove or clear stages its change on
 * that shared Editor and commits it synchronously before returning. After destroy() every field is
 * null, so any later call throws NullPointerException except putInt, which checks the editor and
 * then does nothing.
 */
package com.xd.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceUitl {
	private Context mContext;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	public String mPreferenceName;

	/**
	 * @param context
	 * @param preferenceName
	 * @param mode
	 *            mode passed to {@link Context#getSharedPreferences(String, int)}
	 */
	public PreferenceUitl(Context context, String preferenceName, int mode) {
		mPreferenceName = "PREFERENCE_WULIAO_COM";
		mContext = context;
		mPreferenceName = preferenceName;
		mPreferences = mContext.getSharedPreferences(mPreferenceName, mode);
		// One Editor serves every write method, so a commit also saves anything else still pending
		// on it.
		mEditor = mPreferences.edit();
	}

	public void destroy() {
		mContext = null;
		mPreferences = null;
		mEditor = null;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public Map<String, ?> getAll() {
		return mPreferences.getAll();
	}

	public void clear() {
		mEditor.clear();
		mEditor.commit();
	}

	public void remove(String key) {
		mEditor.remove(key);
		mEditor.commit();
	}

	public void putBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public void putInt(String key, int value) {
		if (mEditor != null) {
			mEditor.putInt(key, value);
			mEditor.commit();
		}
	}

	public void putLong(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public void putString(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}
}
