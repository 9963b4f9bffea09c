/*
 * Receives the result of the service's asynchronous call-log query and hands the cursor to a new
 * CallLogLoadTask, which reads and closes it in the background.
 */
package com.teltenix.dialer;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

@SuppressLint("HandlerLeak")
class CallLogQueryHandler extends AsyncQueryHandler {
	final CallLogLoaderService service;

	public CallLogQueryHandler(CallLogLoaderService service, ContentResolver resolver) {
		super(resolver);
		this.service = service;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		// A fresh task is made for each query, because an AsyncTask can run only once. The
		// application object becomes the task's TalkApplication.
		CallLogLoadTask task = new CallLogLoadTask(service, service.getApplication());
		task.execute(new Cursor[] { cursor });
	}
}
