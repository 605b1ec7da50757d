/*
 * Symmetric text encryption used for server responses and cached data. A native library supplies
 * the default key at class load. encrypt turns text into lowercase hex of DES/CBC/PKCS5
 * ciphertext, and decrypt reverses it. The one-argument forms use the cached key, while the
 * two-argument forms take any key; normalizeKey forces that key to eight characters, which serve
 * as both the DES key and the IV. Both directions report errors by returning "" rather than
 * throwing.
 */
package cn.eltelio.app.tools;

import android.content.Context;

import com.xd.sdk.utils.L;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import kf156.application.MyApplication;

import unnamed.DebugLogger;

public class EncryptHelpr {

    static {
        // The library must be loaded before ensureKey calls the native method, since the static
        // block runs at class initialisation.
        System.loadLibrary("zqb");
        ensureKey();
    }

    /**
     * Implemented in the native library; it receives the application context.
     */
    public native static String getEncryptKey(Context context);

    /**
     * Cached after the first non-null fetch; a null result is fetched again on each later call.
     */
    private static String key;

    private static void ensureKey() {
        if (key == null) {
            key = getEncryptKey(MyApplication.getContext());
        }
    }

    public static String encrypt(String sourceData) {
        ensureKey();
        return encrypt(sourceData, key);
    }

    public static String decrypt(String encryptString) {
        ensureKey();
        return decrypt(encryptString, key);
    }


    public static String encrypt(String sourceData, String key) {
        String encryptedData = "";
        try {
            // The same normalised eight characters serve as key and IV, so both directions must
            // use the same key to round-trip.
            String realKey = normalizeKey(key);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(realKey.getBytes("UTF-8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKeySpec),
                    new IvParameterSpec(realKey.getBytes("UTF-8")));
            // Each byte becomes two hex characters, so the output is twice the ciphertext length
            // and, because PKCS5 pads to 8-byte blocks, always a multiple of 16.
            encryptedData = toHex(cipher.doFinal(sourceData.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();

            // The source text goes to DebugLogger only when DataPool.isNotTestMode() is true; the
            // return value is "" either way.
            if (DataPool.isNotTestMode()) {
                DebugLogger.log(MyApplication.getContext(), e.getMessage() + "\n" + sourceData);
            }
        }
        return encryptedData;
    }

    public static String decrypt(String encryptString, String key) {

        try {
            String realKey = normalizeKey(key);
            //用DES密钥解密加密字符串
            byte[] bytesrc = new byte[encryptString.length() / 2];
            // Parses hex pairs back into bytes: "0aff" gives {10, -1}. An odd trailing character
            // is dropped because length / 2 rounds down, and a non-hex pair throws and ends in "".
            for (int i = 0; i < bytesrc.length; i++) {
                int x = Integer.parseInt(encryptString.substring(i * 2, i * 2 + 2), 16);
                byte b = (byte) x;
                bytesrc[i] = b;
            }
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            DESKeySpec desKeySpec = new DESKeySpec(realKey.getBytes("UTF-8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            IvParameterSpec iv = new IvParameterSpec(realKey.getBytes("UTF-8"));

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec), iv);
            byte[] retByte = cipher.doFinal(bytesrc);

            return new String(retByte);
        } catch (Exception e) {
            // Any failure, including a null input, passes the input to L.e and returns "" rather
            // than null.
            L.e("" + encryptString);
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Forces exactly eight characters. Null or empty becomes "12345678", a longer key is cut to
     * its first eight, and a shorter one is padded with the tail of "12345678": "abc" becomes
     * "abc45678".
     */
    private static String normalizeKey(String key) {
        if (key == null || key.equals("")) {
            key = "12345678";
        } else if (key.length() > 8) {
            key = key.substring(0, 8);
        } else if (key.length() < 8) {
            key += "12345678".substring(key.length());
        }
        return key;
    }


    private static String toHex(byte[] input) {
        StringBuffer r = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            // Masking to 0-255 stops negative bytes from printing as ffffffxx, and one-digit
            // values are zero-padded, so byte 10 gives "0a".
            String hex = Integer.toHexString(input[i] & 0x000000ff);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            r.append(hex);
        }
        return r.toString();
    }

}
