/*
 * Like ContactLoadTask, but for a cursor of contact id and name rows. Each row becomes one contact
 * item without phone numbers. The list is then sorted, split by letter headers and published to
 * TalkApplication with the same broadcast.
 */
package com.teltenix.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.teltenix.TalkApplication;

import java.util.ArrayList;
import java.util.Collections;

class ContactServiceLoadTask extends AsyncTask {
	final ContactLoaderService service;
	
	ContactServiceLoadTask(ContactLoaderService contactService) {
		service = contactService;
	}

	protected ArrayList<ContactItem> loadContacts(Cursor... cursors) {
		long contactId;
		String displayName;
		ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
		Cursor cursor = cursors[0];
		// The cursor must be non-null; it is closed once read.
		while (cursor.moveToNext()) {
			contactId = cursor.getLong(0);
			displayName = cursor.getString(1);
			contacts.add(new ContactItem(contactId, displayName));
		}
		cursor.close();
		// Null is passed because compare reads only the items' sort keys.
		Collections.sort(contacts, new ContactNameComparator(null));
		ContactItem item;
		char letter = '?', newLetter;
		for (int i = 0; i < contacts.size(); i++) {
			item = contacts.get(i);
			newLetter = item.getLetter();
			if (newLetter != letter) {
				letter = newLetter;
				// Inserts a header before each run of a new letter; i++ skips it so the next check
				// is on the following contact.
				contacts.add(i, new ContactItem(letter));
				i++;
			}
		}
		return contacts;
	}

	protected void publishContacts(ArrayList<ContactItem> contacts) {
		TalkApplication app = (TalkApplication) service.getApplication();
		app.setContacts(contacts);
		Intent intent = new Intent("action.mytalk.contact");
		app.sendBroadcast(intent);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadContacts((Cursor[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		publishContacts((ArrayList<ContactItem>)result);
	}

}
