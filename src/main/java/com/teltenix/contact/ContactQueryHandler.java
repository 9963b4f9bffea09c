/*
 * Passes the cursor from a finished asynchronous query to a new ContactServiceLoadTask, which
 * reads and closes it.
 */
package com.teltenix.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

@SuppressLint("HandlerLeak")
class ContactQueryHandler extends AsyncQueryHandler {
	final ContactLoaderService service;
	
	public ContactQueryHandler(ContactLoaderService contactService, ContentResolver cr) {
		super(cr);
		service = contactService;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		// Token and cookie are ignored; execute is called on the looper thread this handler was
		// created on.
		new ContactServiceLoadTask(service).execute(new Cursor[] { cursor });
	}
}
