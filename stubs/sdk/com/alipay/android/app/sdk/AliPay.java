// Stand-in for the Alipay payment SDK entry point (billing): no payment is made here, so it answers
// "cancelled" unless a test has declared the payment paid.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * For tests only: whether pay() reports the order as paid (9000) or cancelled (6001).
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Returns "resultStatus={code};memo={text};result={text}".
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
