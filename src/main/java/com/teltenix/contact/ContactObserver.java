/*
 * Each change notification for the observed content makes the service query all contacts again;
 * onChange runs on the thread of the handler passed in.
 */
package com.teltenix.contact;

import android.database.ContentObserver;
import android.os.Handler;

class ContactObserver extends ContentObserver {
	final ContactLoaderService service;
	
	ContactObserver(ContactLoaderService service, Handler handler) {
		super(handler);
			this.service = service;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		service.queryContacts(service.getContentResolver());
	}
}
