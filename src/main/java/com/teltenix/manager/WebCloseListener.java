/*
 * Closes the web page screen by finishing the given SingleWebActivity when the bound view is
 * clicked.
 */
package com.teltenix.manager;

import android.view.View;
import android.view.View.OnClickListener;

class WebCloseListener implements OnClickListener {
	final SingleWebActivity webActivity;
	
	WebCloseListener(SingleWebActivity activity) {
		this.webActivity = activity;
	}
	
	@Override
	public void onClick(View v) {
		webActivity.finish();
	}
}
