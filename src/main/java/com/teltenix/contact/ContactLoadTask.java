/*
 * Builds the contact list on a background thread from a cursor of phone-number rows and publishes
 * it on the main thread. doInBackground calls loadContacts; onPostExecute calls publishContacts,
 * which stores the list in TalkApplication and sends the broadcast ContactReceiver listens for.
 * Callers pass a Cursor array whose first element is the query result.
 */
package com.teltenix.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.teltenix.TalkApplication;

import java.util.ArrayList;
import java.util.Collections;

class ContactLoadTask extends AsyncTask {
	final ContactLoaderService service;
	
	ContactLoadTask(ContactLoaderService contactService) {
		service = contactService;
	}

	protected ArrayList<ContactItem> loadContacts(Cursor... cursors) {
		Cursor cursor = cursors[0];
		// -100 is below any provider contact id, so the first row always starts a new item.
		long dataId, contactId, currentContactId = -100;
		String number, displayName;
		int type;
		ContactItem item = null;
		ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
		// A failed query, e.g. without the contacts permission, gives no cursor and no contacts.
		while (cursor != null && cursor.moveToNext()) {
			dataId = cursor.getLong(0);
			contactId = cursor.getLong(1);
			type = cursor.getInt(2);
			number = cursor.getString(3);
			displayName = cursor.getString(4);
			// Strips spaces and hyphens, e.g. "138 0013-8000" becomes "13800138000".
			number = number.replace(" ", "").replace("-", "");
			// Rows of one contact must be adjacent; each change of contact id starts a new item
			// that collects the numbers that follow.
			if (currentContactId != contactId) {
				item = new ContactItem(contactId, displayName);
				contacts.add(item);
				currentContactId = contactId;
			}
			item.addNumber(dataId, type, number);
		}
		if (cursor != null) cursor.close();

		// 按姓名排序
		Collections.sort(contacts, new ContactNameComparator(this));
		char letter = '?', newLetter;
		for (int i = 0; i < contacts.size(); i++) {
			item = contacts.get(i);
			// 按个联系人前加一个首字母标识联系人
			newLetter = item.getLetter();
			if (newLetter != letter) {
				letter = newLetter;
				// Sorted letters A, A, B give A-header, A, A, B-header, B; the extra i++ steps
				// over the inserted header so the contact that caused it is not checked again.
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
		return loadContacts((Cursor[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		publishContacts((ArrayList<ContactItem>) result);
	}

}
