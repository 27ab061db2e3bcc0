/*
 * STAND-IN for the Alipay payment plug-in's payment service, which can't be had here. It takes
 * the signed order and answers through the handler as the plug-in would, always unpaid: a
 * resultStatus that is not 9000. It collects no money and talks to no one.
 */
package com.talroren.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	public boolean pay(String info, Handler handler, int what, Activity activity) {
		handler.obtainMessage(what, "resultStatus={4000};memo={未支付};result={}").sendToTarget();
		return true;
	}
}
