/*
 * Forwards message 5 and its JSON reply to ChargeFragment.handleAccountUpdate; other codes are
 * dropped.
 */
package com.teltenix.charge;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class ChargeFragmentHandler extends Handler {
	final ChargeFragment fragment;
	ChargeFragmentHandler(ChargeFragment fragment) {
		this.fragment = fragment;
	}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 5:
            fragment.handleAccountUpdate((JSONObject)msg.obj);
            break;
        default:
        }
    }
}
