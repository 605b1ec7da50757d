/*
 * Logging front end over android.util.Log. The one-argument methods tag each entry with the
 * caller's simple class and method name taken from the stack, then hand off to the two-argument
 * forms. A global isDebug flag, true by default, silences every method when cleared; isPrintlnMode
 * sends only i(Object) to standard output.
 */
package com.xd.sdk.utils;

import android.util.Log;

import com.xd.sdk.BaseApplication;

public class L {

	private static boolean isDebug = true;
	private static boolean isPrintlnMode = false;

	public static void setMode(boolean isDebug) {
		L.isDebug = isDebug;
	}

	public static void setPrintlnMode(boolean isPrintlnMode) {
		L.isPrintlnMode = isPrintlnMode;
	}

	/**
	 * Index 4 assumes the log site calls a one-argument method that calls getTag directly; any
	 * extra wrapper layer would report the wrong frame. Only the last dot-separated part of the
	 * class name is kept, e.g. "com.xd.sdk.Foo" gives "Foo".
	 */
	public static String[] getTag() {
		if (!isDebug) {
			return new String[] { "", "" };
		}

		// 下标4为调用日志方法的位置
		StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];
		String fulName = traceElement.getClassName();
		String[] temp = fulName.split("\\.");
		return new String[] { temp[temp.length - 1],
				traceElement.getMethodName() };
	}

	/**
	 * Uses the fixed tag "com.xd.sdk" rather than a stack-derived one.
	 */
	public static void version() {
		L.i("com.xd.sdk", BaseApplication.VERSION_NAME);
	}

	/**
	 * Joins all parts with a space after each, including the last, so ("a", 1) becomes "a 1 ".
	 */
	public static void e(Object... msg) {
		if (!isDebug) {
			return;
		}
		String[] stackInfo = getTag();
		StringBuilder sb = new StringBuilder();
		for (Object item : msg) {
			sb.append(item);
			sb.append(" ");
		}
		e(stackInfo[0] + "." + stackInfo[1], sb.toString());
	}

	public static void d(Object msg) {
		if (!isDebug) {
			return;
		}
		String[] stackInfo = getTag();
		d(stackInfo[0] + "." + stackInfo[1], msg.toString());
	}

	public static void v(Object msg) {
		if (!isDebug) {
			return;
		}
		String[] stackInfo = getTag();
		v(stackInfo[0] + "." + stackInfo[1], msg.toString());
	}

	public static void i(Object msg) {
		if (!isDebug) {
			return;
		}
		String[] stackInfo = getTag();
		if (isPrintlnMode) {

			System.out.println(stackInfo[0] + "." + stackInfo[1] + "\n"
					+ msg.toString());
		} else {

			i(stackInfo[0] + "." + stackInfo[1], msg.toString());
		}
	}

	public static void w(Object msg) {
		if (!isDebug) {
			return;
		}
		String[] stackInfo = getTag();
		w(stackInfo[0] + "." + stackInfo[1], msg.toString());
	}

	/**
	 * d and v pass the message whole, without the 1000-character splitting that i, w and e apply.
	 */
	public static void d(String fromWhere, Object msg) {
		if (!isDebug) {
			return;
		}
		Log.d(fromWhere, msg.toString());
	}

	public static void d(String fromWhere, Object msg, Throwable t) {
		if (!isDebug) {
			return;
		}
		Log.d(fromWhere, msg.toString(), t);
	}

	public static void v(String fromWhere, Object msg) {
		if (!isDebug) {
			return;
		}
		Log.v(fromWhere, msg.toString());
	}

	public static void v(String fromWhere, Object msg, Throwable t) {
		if (!isDebug) {
			return;
		}
		Log.v(fromWhere, msg.toString(), t);
	}

	public static void i(String fromWhere, Object msg) {
		if (!isDebug) {
			return;
		}
		String str = msg.toString();
		// Sends the text in 1000-character pieces, each its own log entry: 2500 characters go out
		// as 1000, 1000 and 500.
		while (str.length() > 1000) {
			Log.i(fromWhere, str.substring(0, 1000));
			str = str.substring(1000);
		}
		Log.i(fromWhere, str);
	}

	public static void i(String fromWhere, Object msg, Throwable t) {
		if (!isDebug) {
			return;
		}
		String str = msg.toString();
		while (str.length() > 1000) {
			// The throwable is attached to every piece, so its stack trace repeats once per chunk.
			Log.i(fromWhere, str.substring(0, 1000), t);
			str = str.substring(1000);
		}
		Log.i(fromWhere, str, t);
	}

	public static void w(String fromWhere, Object msg) {
		if (!isDebug) {
			return;
		}
		String str = msg.toString();
		while (str.length() > 1000) {
			Log.w(fromWhere, str.substring(0, 1000));
			str = str.substring(1000);
		}
		Log.w(fromWhere, str);
	}

	public static void w(String fromWhere, Object msg, Throwable t) {
		if (!isDebug) {
			return;
		}
		String str = msg.toString();
		while (str.length() > 1000) {
			Log.w(fromWhere, str.substring(0, 1000), t);
			str = str.substring(1000);
		}
		Log.w(fromWhere, str, t);
	}

	public static void w(String fromWhere, Throwable t) {
		if (!isDebug) {
			return;
		}
		Log.w(fromWhere, t);
	}

	public static void e(String fromWhere, Object msg) {
		if (!isDebug) {
			return;
		}
		String str = msg.toString();
		while (str.length() > 1000) {
			Log.e(fromWhere, str.substring(0, 1000));
			str = str.substring(1000);
		}
		Log.e(fromWhere, str);
	}

	public static void e(String fromWhere, Object msg, Throwable t) {
		if (!isDebug) {
			return;
		}
		String str = msg.toString();
		while (str.length() > 1000) {
			Log.e(fromWhere, str.substring(0, 1000), t);
			str = str.substring(1000);
		}
		Log.e(fromWhere, str, t);
	}
}
