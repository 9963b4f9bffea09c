/*
 * Passes network replies to PasswordActivity: what 0 reports a network error, what 6 hands the
 * JSON result to handlePasswordResult, and other codes are dropped.
 */
package com.teltenix.manager;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class PasswordHandler extends Handler {
	final PasswordActivity passwordActivity;

	PasswordHandler(PasswordActivity activity) {
		this.passwordActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			passwordActivity.onNetworkError();
			break;
		case 6:
			passwordActivity.handlePasswordResult((JSONObject) msg.obj);
			break;
		}
	}
}
