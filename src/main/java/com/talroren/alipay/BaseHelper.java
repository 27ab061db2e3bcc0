/*
 * Thin static wrappers for the payment flow: a progress dialog, an alert whose OK button only
 * closes it, and info-level logging.
 */
package com.talroren.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * 支付流程中的对话框和日志
 */
public class BaseHelper {

	/**
	 * The caller owns the returned dialog and has to dismiss it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static AlertDialog showDialog(Activity context, String title, String message, int icon) {
		// The OK button has a null listener, so pressing it only closes the dialog.
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
