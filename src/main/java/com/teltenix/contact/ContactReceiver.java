/*
 * Refreshes ContactFragment's list when the contacts broadcast arrives; intents with any other
 * action are ignored.
 */
package com.teltenix.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ContactReceiver extends BroadcastReceiver {
	final ContactFragment fragment;
	
	ContactReceiver(ContactFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("action.mytalk.contact".equals(action)) {
			Log.i("ContactFragment", "BroadcastReceiver");
			// Reads searchBox directly; onActivityCreated sets it before registering this
			// receiver.
			fragment.displayContacts(fragment.searchBox.getText().toString());
		}
	}

}
