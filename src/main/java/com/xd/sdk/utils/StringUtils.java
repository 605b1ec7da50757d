package com.xd.sdk.utils;

public class StringUtils {

	/**
	 * A short fixed-length text standing for text (its MD5 in hex), usable as a file name: the
	 * same text always gives the same name.
	 */
	public static String shortText(String text) {
		return Encript.md5(text);
	}

	/**
	 * The int value of text, 0 when it is not a number.
	 */
	public static int valueOfInt(String text) {
		try {
			// Surrounding blanks are allowed; null, empty, decimal or out-of-range text all give
			// 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
