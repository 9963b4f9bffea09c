/*
 * Tapping a call-log row dials it: the listener looks up the CallRecord at the tapped position in
 * the fragment's adapter and passes that record's number and name to the fragment's callNumber.
 */
package com.teltenix.dialer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class CallLogItemClickListener implements AdapterView.OnItemClickListener {
  final DialerFragment fragment;

  CallLogItemClickListener(DialerFragment fragment) {
  	this.fragment = fragment;
  }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("DialerFragment","onItemClick");
		CallRecord record = (CallRecord) fragment.adapter.getItem(position);
		fragment.callNumber(record.getNumber(),record.getName());
	}
}
