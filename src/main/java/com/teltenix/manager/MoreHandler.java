/*
 * Routes version check results to the fragment: what 0 shows a network error toast, what 1 passes
 * the JSON reply to handleUpdateInfo, and other codes are ignored.
 */
package com.teltenix.manager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.teltenix.R;

import org.json.JSONObject;

class MoreHandler extends Handler {
	final MoreFragment owner;

	MoreHandler(MoreFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(owner.activity, R.string.network_exception,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			owner.handleUpdateInfo((JSONObject) msg.obj);
			break;
		}
	}
}
