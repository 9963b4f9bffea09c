/*
 * Applies the caller display choice: index 0 hides the caller and any other index shows it, then
 * the account is saved to preferences, the label is refreshed and the dialog is closed.
 */
package com.teltenix.manager;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class CallerChoiceListener implements OnClickListener {
	final MoreFragment owner;
	
	CallerChoiceListener(MoreFragment fragment) {
		this.owner = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.account.setShowCaller(which != 0);
		owner.account.saveToPreferences(owner.app);
		owner.refreshCallerState();
		dialog.dismiss();
	}
}
