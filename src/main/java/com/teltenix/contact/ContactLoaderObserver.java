/*
 * Makes the service query all contacts again whenever the observed content changes; the handler
 * passed to the constructor decides the thread onChange runs on.
 */
package com.teltenix.contact;

import android.database.ContentObserver;
import android.os.Handler;

class ContactLoaderObserver extends ContentObserver {
	final ContactLoaderService service;
	
	ContactLoaderObserver(ContactLoaderService contactService, Handler handler) {
		super(handler);
			service = contactService;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		service.queryContacts(service.getContentResolver());
	}
}
