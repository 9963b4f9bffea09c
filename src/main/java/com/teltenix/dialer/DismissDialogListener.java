/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.teltenix.dialer;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final DialerFragment fragment;
	
	DismissDialogListener(DialerFragment fragment) {
    this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
