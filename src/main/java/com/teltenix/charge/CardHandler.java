/*
 * Dispatches HTTP outcomes for ChargeCardActivity. Message 0 shows a network error, message 4
 * passes its JSON object to handleCardResult, and other codes are ignored.
 */
package com.teltenix.charge;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class CardHandler extends Handler {
	final ChargeCardActivity activity;
	CardHandler(ChargeCardActivity activity) {
		this.activity = activity;
	}
	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            activity.showNetworkError();
            break;
        case 4:
            activity.handleCardResult((JSONObject)msg.obj);
            break;
        default:
        }        
    }
}
