/*
 * Mutable width/height pair; isEmpty is true when either side is zero, so Size(0, 5) is empty, and
 * empty() returns one shared instance.
 */
package com.xd.sdk.utils;

public class Size {

	private static final Size emtpySize = new Size(0, 0);

	/** 空的尺寸 */
	public static Size empty() {
		return emtpySize;
	}

	/** 宽度 */
	public int width;
	/** 高度 */
	public int height;

	public Size(int w, int h) {
		this.width = w;
		this.height = h;
	}

	/** 是否为空 */
	public boolean isEmpty() {
		return width == 0 || height == 0;
	}

	@Override
	public String toString() {
		return "[w:" + width + " h:" + height + "]";
	}

}
