/*
 * Stand-in for the app's backend server (server side of the wire format):
 * the body of every ServerApi call is the form field "data" = lowercase hex of DES/CBC/PKCS5Padding of the JSON
 * (IV = key bytes), the same algorithm as cn.eltelio.app.tools.EncryptHelpr; replies are encrypted the same way.
 * The key is the one the app ends up with: the native stand-in gives none, so EncryptHelpr's fallback applies;
 * here the key is the setting -Dbackend.key (default empty), cut or padded by the same rule as EncryptHelpr.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Wire {
	private final byte[] key;

	Wire(String key) {
		String k = key == null ? "" : key;
		// same rule as EncryptHelpr.normalizeKey: empty -> the fallback, longer -> cut to 8, shorter -> padded
		k = k.isEmpty() ? "12345678" : k.length() > 8 ? k.substring(0, 8) : k + "12345678".substring(k.length());
		this.key = k.getBytes(StandardCharsets.UTF_8);
	}

	String encrypt(String text) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when the hex does not decrypt with this key. */
	String decrypt(String hex) {
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
		return c;
	}

	/**
	 * The body's "vc" is md5 of the JSON text as it stood before vc was put last; a body without vc passes.
	 */
	static boolean vcMatches(String json) {
		int at = json.lastIndexOf(",\"vc\":\"");
		if (at < 0) {
			return true;
		}
		int end = json.indexOf('"', at + 7);
		return end > 0 && json.substring(at + 7, end).equals(md5(json.substring(0, at) + "}"));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
