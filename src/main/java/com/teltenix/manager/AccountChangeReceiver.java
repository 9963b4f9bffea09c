package com.teltenix.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The action must match the filter registered in MoreFragment.onActivityCreated(). Only the account and caller
 * labels are refreshed, not the call mode.
 */
class AccountChangeReceiver extends BroadcastReceiver {
	final MoreFragment owner;
	
	AccountChangeReceiver(MoreFragment fragment) {
		this.owner = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action.mytalk.account".equals(intent.getAction())) {
			owner.refreshAccount();
			owner.refreshCallerState();
		}
	}
}
