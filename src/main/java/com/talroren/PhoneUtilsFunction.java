package com.talroren;

import android.content.Context;
import android.provider.CallLog;

/**
 * 通话记录的删除操作
 */
public class PhoneUtilsFunction {

	/** Selects the call-log rows whose number equals the argument once '-' and ' ' are removed from both. */
	public static final String SAME_NUMBER = "REPLACE(REPLACE(" + CallLog.Calls.NUMBER + ",'-',''),' ','') = ?";

	/**
	 * Deletes the call-log rows whose number equals the given one once '-' and ' ' are removed
	 * from both. Returns true when a row was deleted.
	 */
	public static boolean deleteCallLogByNumber(Context c, String number) {
		try {
			int rows = c.getContentResolver().delete(CallLog.Calls.CONTENT_URI, SAME_NUMBER,
					new String[] { number.replace("-", "").replace(" ", "") });
			return rows > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 清空通话记录
	public static boolean clearCallLog(Context c) {
		try {
			c.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
