/*
 * Reacts to any call-log change by asking CallLogLoaderService to run its full query again, which
 * then rebuilds and rebroadcasts the grouped records.
 */
package com.teltenix.dialer;

import android.database.ContentObserver;
import android.os.Handler;

class CallLogChangeObserver extends ContentObserver {
	final CallLogLoaderService service;
	
	CallLogChangeObserver(CallLogLoaderService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		service.queryCallLog(service.getContentResolver());
	}
}
