/*
 * Runs the AliPay SDK's pay call on a worker thread and sends the returned result string back to
 * the activity's handler as message 21, where AlipayHandler parses it.
 */
package com.teltenix.charge;

import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

class AlipayPayThread extends Thread {
	final ChargeAlipayActivity activity;
	private final String payInfo;
	AlipayPayThread(ChargeAlipayActivity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}
	@Override
	public void run() {
		AliPay aliPay = new AliPay(activity, activity.handler);
		String result = aliPay.pay(payInfo);
		Message msg = activity.handler.obtainMessage(21, result);
		msg.sendToTarget();
	}
}
