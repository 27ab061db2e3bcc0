/*
 * Keeps the raw answer string given at construction. checkSign finds the signed content and the
 * sign value by string search, then verify checks the sign with SHA1withRSA against the built-in
 * public key.
 */
package com.talroren.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the sign that the payment plug-in's answer carries:
 * resultStatus={...};memo={...};result={...&sign_type="RSA"&sign="..."}; an answer without a
 * sign gives RESULT_NO_SIGN.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	public static final int RESULT_NO_SIGN = 0;

	static final String ALIPAY_PUBLIC_KEY = "YOUR_ALIPAY_PUBLIC_KEY";

	private String mResult;

	public ResultChecker(String result) {
		mResult = result;
	}

	public int checkSign() {
		// If any of the three markers is missing, the method returns RESULT_NO_SIGN before taking
		// any substring.
		int start = mResult.indexOf("result={");
		int signType = mResult.indexOf("&sign_type=");
		int sign = mResult.indexOf("&sign=\"");
		if (start < 0 || signType < 0 || sign < 0) {
			return RESULT_NO_SIGN;
		}
		// the signed content is the result up to its sign_type and sign fields
		String content = mResult.substring(start + "result={".length(), Math.min(signType, sign));
		int valueAt = sign + "&sign=\"".length();
		// The value ends at the first quote after the one that opens it.
		String value = mResult.substring(valueAt, mResult.indexOf("\"", valueAt));
		return verify(content, value) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}

	/**
	 * Any failure, such as an unreadable key, bad Base64 or a sign that doesn't match, returns
	 * false, which checkSign reports as RESULT_CHECK_SIGN_FAILED.
	 */
	private static boolean verify(String content, String sign) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(ALIPAY_PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
