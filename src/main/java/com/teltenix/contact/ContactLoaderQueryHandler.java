/*
 * Receives the cursor from a finished asynchronous contacts query and hands it to a new
 * ContactLoadTask, which reads and closes it.
 */
package com.teltenix.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

@SuppressLint("HandlerLeak")
class ContactLoaderQueryHandler extends AsyncQueryHandler {
	final ContactLoaderService service;
	
	public ContactLoaderQueryHandler(ContactLoaderService contactService, ContentResolver cr) {
		super(cr);
		service = contactService;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		// Token and cookie are ignored; this runs on the looper of the thread that created the
		// handler.
		new ContactLoadTask(service).execute(new Cursor[] { cursor });
	}
}
