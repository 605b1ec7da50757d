package com.dalrozo.vj.utils;

import java.util.Vector;

public class Base64Encoder {
	final private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] input) {
		int iLen = input.length;
		StringBuffer sb = new StringBuffer(iLen * 3 / 2);
		int ip = 0;
		int nBreakLine = 0;
		while (ip <= iLen - 3) {
			int i0 = input[ip++] & 0xff;
			int i1 = input[ip++] & 0xff;
			int i2 = input[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 15) << 2) | (i2 >>> 6);
			int o3 = i2 & 63;
			sb.append(ALPHABET[o0]);
			sb.append(ALPHABET[o1]);
			sb.append(ALPHABET[o2]);
			sb.append(ALPHABET[o3]);
			nBreakLine++;
			// 每 15 组后插入一个空格
			if (nBreakLine >= 15) {
				sb.append(" ");
				nBreakLine = 0;
			}
		}
		if (ip == iLen + 0 - 2) {
			int i0 = input[ip++] & 0xff;
			int i1 = input[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 15) << 2) | (0 << 6);
			sb.append(ALPHABET[o0]);
			sb.append(ALPHABET[o1]);
			sb.append(ALPHABET[o2]);
			sb.append("=");
		} else if (ip == iLen + 0 - 1) {
			int i0 = input[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (0 >>> 4);
			sb.append(ALPHABET[o0]);
			sb.append(ALPHABET[o1]);
			sb.append("=");
			sb.append("=");
		}
		return sb.toString();
	}

	private static Vector cache = new Vector();
}
