/*
 * Holds login and server settings, serialized to JSON under short keys and kept in one local file.
 * The file holds the length of a bundled drawable, that drawable's bytes, the encrypted JSON as a
 * modified-UTF-8 string, and the same bytes again; load skips the leading header and reads only
 * the string. Each mutator clears the credential set it replaces and saves at once.
 */
package cn.eltelio.app.tools;

import android.content.Context;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kf156.application.MyApplication;

import unnamed.JsonField;

public class LocalConfig {

	@JsonField(name = "h")
	public String[] hosts;
	@JsonField(name = "s")
	public String session;
	@JsonField(name = "u")
	public String userKey;
	@JsonField(name = "m")
	public String mobile;
	@JsonField(name = "e")
	public String email;
	@JsonField(name = "un")
	public String userAccount;
	@JsonField(name = "pd")
	public String password;
	@JsonField(name = "platform")
	public String platformName;
	@JsonField(name = "openId")
	public String openUserId;
	@JsonField(name = "token")
	public String accessToken;

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}

	public final void saveToFile() {
		saveToFile(MyApplication.getContext(), this);
	}

	/**
	 * Account login and third-party login are exclusive: storing one nulls the other's fields.
	 */
	public final void saveAccount(String account, String password) {
		userAccount = account;
		this.password = password;
		platformName = null;
		openUserId = null;
		accessToken = null;
		saveToFile(MyApplication.getContext(), this);
	}

	public final void saveThirdParty(String platformName, String openId, String accessToken) {
		userAccount = null;
		password = null;
		this.platformName = platformName;
		openUserId = openId;
		this.accessToken = accessToken;
		saveToFile(MyApplication.getContext(), this);
	}

	/**
	 * Only credentials are cleared; hosts, session, userKey, mobile and email stay and are written
	 * back.
	 */
	public final void clear() {
		userAccount = null;
		password = null;
		platformName = null;
		openUserId = null;
		accessToken = null;
		saveToFile(MyApplication.getContext(), this);
	}

	private static File getCacheFile(Context context) {
		return new File(context.getFilesDir().getAbsolutePath() + "close_press.png");
	}

	/**
	 * Failing to open, read, decrypt or parse the file deletes it and returns null, so a damaged
	 * file is dropped on the next load.
	 */
	public static LocalConfig load(Context context) {

		if (context == null) {
			return null;
		}
		File file = getCacheFile(context);
		L.w("file : " + file.getAbsolutePath());
		if (file.exists()) {
			DataInputStream in;
			try {
				in = new DataInputStream(new FileInputStream(file));
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				return null;
			}
			try {
				int len = in.readInt();
				in.skip(len); // 用这种方式跳过len个字节，而不是分配内存后再读入
				String json = in.readUTF();
				L.w("LocalConfig json = " + json);
				in.close();
				return json == null ? null : JsonUtils.getJson(EncryptHelpr.decrypt(json, "CHANGEME"), LocalConfig.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			file.delete();
		}
		return null;
	}

	/**
	 * An existing file is deleted first, and if that fails the old contents stay and nothing is
	 * written. The header length comes from available() on the resource stream and precedes the
	 * bytes, so load can skip exactly that many.
	 */
	public static void saveToFile(Context context, LocalConfig lc) {
		int len; /* 文件头长度 */

		File file = getCacheFile(context);
		L.i(" lc : saving");
		try {
			if (file.exists()) {
				if (!file.delete()) {
					return;
				}
			}
			if (file.createNewFile()) {
				InputStream in = context.getResources().openRawResource(R.drawable.close_press);
				DataInputStream ins = new DataInputStream(in);
				len = ins.available();
				L.i("len=" + len);
				byte[] b = new byte[len];
				ins.readFully(b);
				FileOutputStream fos = new FileOutputStream(file);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(len);
				dos.write(b);
				dos.writeUTF(EncryptHelpr.encrypt(lc.toString(), "CHANGEME"));
				dos.write(b);
				dos.close();
				fos.close();
				ins.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
