package com.teltenix.contact;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Started, not bound. Loads the phone's contacts into the application and loads them again on
 * every change to the contacts.
 */
public class ContactLoaderService extends Service {
	private ContentObserver observer = null;

	final void queryContacts(ContentResolver resolver) {
		// The column order is the one ContactLoadTask reads; sorting by contact id keeps the rows
		// of one contact adjacent.
		String[] columns = new String[] { Phone._ID, Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER,
				Phone.DISPLAY_NAME };
		ContactLoaderQueryHandler handler = new ContactLoaderQueryHandler(this, resolver);
		handler.startQuery(0, null, Phone.CONTENT_URI, columns, null, null, Phone.CONTACT_ID);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		observer = new ContactLoaderObserver(this, new Handler());
		getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
		queryContacts(getContentResolver());
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}
}
