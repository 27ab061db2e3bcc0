/*
 * Static e and i pass the tag and message straight to android.util.Log at error and info level.
 */
package com.talroren.csipsimple.utils;

/**
 * 日志工具，交给 android.util.Log 输出
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
