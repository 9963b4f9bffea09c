/*
 * Turns messages into calls on ChargeAlipayActivity by switching on msg.what, and runs on the
 * thread that created the handler. Codes 12 and 13 carry JSON that fills the package spinner or
 * starts payment. Code 21 carries the result string posted by AlipayPayThread. Code 0 only hides
 * the loading overlay.
 */
package com.teltenix.charge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.teltenix.alipay.AlipayResult;

import org.json.JSONObject;

class AlipayHandler extends Handler {
	final ChargeAlipayActivity activity;
	AlipayHandler(ChargeAlipayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage (Message msg) {
        switch (msg.what) {
        case 0:
            activity.loadingLayout.setVisibility(View.GONE);
            activity.loadingView.setMovie(null);
            break;
        case 13:
            activity.handleOrder((JSONObject)msg.obj);
            break;
        case 21:
            AlipayResult result = new AlipayResult((String) msg.obj);
            String errorMessage = result.getErrorMessage();
            // A missing or empty error message counts as success. The session is marked pending
            // and RESULT_OK is set only when the paid number equals the session telephone, but the
            // screen closes in both cases.
            if ((errorMessage == null)||(errorMessage.length() == 0)) {
                if (activity.phoneInput.getText().toString().equals(activity.app.getUserSession().getTelephone())) {
                    activity.app.getUserSession().setPending(true);
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            } else {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
            break;
        case 12:
            activity.readPackages((JSONObject)msg.obj);
            break;
        default:
        }
	}
}
