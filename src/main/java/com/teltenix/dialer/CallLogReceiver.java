/*
 * Broadcast receiver that reacts only to the call-log action: it posts an empty message with code
 * 1 to the fragment's handler and ignores every other action.
 */
package com.teltenix.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CallLogReceiver extends BroadcastReceiver {
  final DialerFragment fragment;
 
  CallLogReceiver(final DialerFragment fragment) {
  	super();
  	this.fragment = fragment;
  }
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action.mytalk.calllog".equals(intent.getAction())) {
			Log.i("DialerFragment", "initReceiver");
      fragment.handler.sendEmptyMessage(1);
		}
	}
}
