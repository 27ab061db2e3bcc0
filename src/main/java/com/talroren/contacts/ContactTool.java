/*
 * Finds a contact's display name for a phone number. It reads every phone row from the contacts
 * provider and compares each stored number, with spaces and hyphens removed, against the given
 * number.
 */
package com.talroren.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.talroren.csipsimple.utils.Log;

/**
 * 联系人查询工具类
 */
public class ContactTool {
	private static final String TAG = "ContactTool";// 调试Tag

	/**
	 * 功能：根据号码寻找电话号码对应的联系人姓名信息
	 * 
	 * @param c
	 *            上下文
	 * @param phonenumber
	 *            电话号码
	 * @return 联系人姓名：表示存在联系人姓名， "" ：表示不存在联系人姓名
	 */
	public static String getContactName(Context c, String phonenumber) {
		// Stays the empty string when no row matches.
		String rtn = "";
		Log.i(TAG, "number: " + phonenumber);

		ContentResolver cr = c.getContentResolver();

		// The query has no selection, so every phone row is read and matching is done in Java.
		Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				null, null, null);

		int numberIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		int nameFieldColumnIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		try {
			while (phone.moveToNext()) {
				// 联系人号码
				String number = phone.getString(numberIndex);
				// 去除空格和横线后比较号码
				if (number != null && number.replace(" ", "").replace("-", "").equals(phonenumber)) {
					// The first matching row wins, e.g. stored "123 45-67" matches input
					// "1234567"; the input itself is not normalized, so it must already have no
					// spaces or hyphens.
					rtn = phone.getString(nameFieldColumnIndex);
					Log.i(TAG, "number name: " + rtn);
					break;
				}
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			phone.close();
		}
		return rtn;
	}

}
