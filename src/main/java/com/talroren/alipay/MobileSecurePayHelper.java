/*
 * Asks the package manager whether the payment plug-in package is installed. When it isn't, shows
 * an install prompt and reports false.
 */
package com.talroren.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talroren.R;

/**
 * 检测支付宝支付插件是否已安装
 */
public class MobileSecurePayHelper {
	static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	/**
	 * The context must be an Activity, because the prompt casts it to one.
	 */
	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	// 未安装时提示用户先安装插件
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// The dialog only informs and starts no install; false comes back right after it is
			// shown.
			BaseHelper.showDialog((Activity) mContext, mContext.getString(R.string.alipay_install_title),
					mContext.getString(R.string.alipay_install_msg), android.R.drawable.ic_dialog_info);
			return false;
		}
	}
}
