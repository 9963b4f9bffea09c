/*
 * Dispatches registration replies to RegisterActivity by message code. Code 0 reports a network
 * error, 2 passes the registration JSON, 5 passes the account check JSON, and 10 stops the loading
 * animation, hides its layout and shows the registration hint toast; other codes are ignored.
 */
package com.teltenix.manager;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.teltenix.R;

import org.json.JSONObject;

class RegisterHandler extends Handler {
	final RegisterActivity registerActivity;

	RegisterHandler(RegisterActivity activity) {
		this.registerActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			registerActivity.onNetworkError();
			break;
		case 2:
			registerActivity.handleRegisterResult((JSONObject) msg.obj);
			break;
		case 5:
			registerActivity.handleAccountCheck((JSONObject) msg.obj);
			break;
		case 10:
			registerActivity.gifLoading.setMovie(null);
			registerActivity.loadingLayout.setVisibility(View.GONE);
			Toast.makeText(registerActivity, R.string.reg_hint,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

}
