package com.xd.sdk;

public final class R
{
	public static final class anim
	{
		public static final int toast_in = 2130968592;
		public static final int toast_out = 2130968593;
	}
	public static final class string
	{
		public static final int app_name = 2131230753;
	}
	public static final class style
	{
		public static final int toast_anim = 2131296279;
	}
}
