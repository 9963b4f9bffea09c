/*
 * Confirm handler for removing call history: on click it deletes, through the fragment's content
 * resolver, every system call-log row whose number column equals the number given at construction.
 */
package com.teltenix.dialer;

import android.content.DialogInterface;
import android.net.Uri;
import android.provider.CallLog;

class DeleteCallLogListener implements DialogInterface.OnClickListener {
  final DialerFragment fragment;
	private final String number;

  DeleteCallLogListener(DialerFragment fragment, final String number) {
    this.fragment = fragment;
  	this.number = number;
  }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.activity.getContentResolver().delete(uri,"number=?",new String[] { number });
	}
   private final static Uri uri = CallLog.Calls.CONTENT_URI;
}
