/*
 * Runs on the thread that created it, and for every message it refreshes the fragment's call list
 * through refreshCallLog.
 */
package com.teltenix.dialer;

import android.os.Handler;
import android.os.Message;

class DialerRefreshHandler extends Handler {
	final DialerFragment fragment;
	
	DialerRefreshHandler(DialerFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		fragment.refreshCallLog();
	}
}
