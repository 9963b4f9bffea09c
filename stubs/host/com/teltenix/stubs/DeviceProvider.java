// Stand-in for the phone's call log and contacts providers (a device): one ContentProvider over an
// in-memory SQLite database, registered under both the call_log and com.android.contacts
// authorities.
package com.teltenix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

public class DeviceProvider extends ContentProvider {
	private static final int CALLS = 1;
	private static final int CALL_ID = 2;
	private static final int PHONES = 3;
	private static final int PHONE_ID = 4;
	private static final int DATA = 5;
	private static final int RAW_CONTACTS = 6;
	private static final int CONTACTS = 7;
	private static final int CONTACT_ID = 8;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
	}

	private SQLiteOpenHelper helper;

	/**
	 * Creates the provider and registers this one instance under both authorities, so call log
	 * and contacts share one database. Call it inside a Robolectric test.
	 */
	public static DeviceProvider install() {
		return Robolectric.setupContentProvider(DeviceProvider.class,
				CallLog.AUTHORITY + ";" + ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		helper = new DeviceDatabase(getContext());
		return true;
	}

	/**
	 * Adds the calls and contacts of a JSON resource on the class path, e.g. "device.json":
	 * calls [{number, name, type, date (minutes before now), duration (seconds)}] and contacts
	 * [{id, name, phones [{type, number}]}].
	 */
	public void seed(String resourceName) throws IOException {
		SQLiteDatabase db = helper.getWritableDatabase();
		long now = System.currentTimeMillis();
		try {
			JSONObject data = new JSONObject(ApiServer.readResource(resourceName));
			JSONArray calls = data.optJSONArray("calls");
			for (int i = 0; calls != null && i < calls.length(); i++) {
				JSONObject call = calls.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, call.getString("number"));
				values.put(CallLog.Calls.CACHED_NAME, call.optString("name", null));
				values.put(CallLog.Calls.TYPE, call.getInt("type"));
				values.put(CallLog.Calls.DATE, now - call.getLong("date") * 60 * 1000);
				values.put(CallLog.Calls.DURATION, call.optLong("duration", 0));
				values.put(CallLog.Calls.NEW, 0);
				db.insert("calls", null, values);
			}
			JSONArray contacts = data.optJSONArray("contacts");
			for (int i = 0; contacts != null && i < contacts.length(); i++) {
				JSONObject contact = contacts.getJSONObject(i);
				JSONArray phones = contact.getJSONArray("phones");
				for (int j = 0; j < phones.length(); j++) {
					JSONObject phone = phones.getJSONObject(j);
					ContentValues values = new ContentValues();
					values.put("contact_id", contact.getLong("id"));
					values.put("data2", phone.getInt("type"));
					values.put("data1", phone.getString("number"));
					values.put("display_name", contact.getString("name"));
					db.insert("phones", null, values);
				}
			}
		} catch (JSONException e) {
			throw new IOException("bad " + resourceName, e);
		}
		notifyChange(CallLog.Calls.CONTENT_URI);
		notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = match(uri);
		// The sort order goes into ORDER BY as it is, so "date DESC limit 1" also limits.
		Cursor cursor = helper.getReadableDatabase().query(table(match), projection,
				where(uri, match, selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		// Unlike Android's contacts provider, which accepts inserts on raw_contacts and data, this
		// stub throws UnsupportedOperationException for every URI but calls and data/phones.
		if (match != CALLS && match != PHONES) {
			throw new UnsupportedOperationException("insert not supported on " + uri);
		}
		long id = helper.getWritableDatabase().insert(table(match), null, values);
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		notifyChange(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().update(writableTable(match, uri), values,
				where(uri, match, selection), selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/**
	 * A delete on raw_contacts or data (e.g. "contact_id=N") removes that contact's phone rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().delete(writableTable(match, uri),
				where(uri, match, selection), selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
		case CALLS:
			return CallLog.Calls.CONTENT_TYPE;
		case CALL_ID:
			return CallLog.Calls.CONTENT_ITEM_TYPE;
		case PHONES:
			return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
		case CONTACTS:
			return ContactsContract.Contacts.CONTENT_TYPE;
		case CONTACT_ID:
			return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
		// Android's contacts provider reports a MIME type for single phone rows, data and raw
		// contacts, but this stub returns null for those URIs.
		default:
			return null;
		}
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		switch (match) {
		case CALLS:
		case CALL_ID:
			return "calls";
		case CONTACTS:
			return "contacts";
		default:
			// Data, raw_contacts and single-phone URIs all read and write the phones table, which
			// has no mimetype or raw_contact_id column, unlike Android's data table, so selections
			// on those columns fail here.
			return "phones";
		}
	}

	private static String writableTable(int match, Uri uri) {
		// The contacts list is a view here, so updates and deletes on it throw, whereas Android's
		// contacts provider accepts them.
		if (match == CONTACTS) {
			throw new UnsupportedOperationException("read-only URI " + uri);
		}
		return table(match);
	}

	/**
	 * For a URI ending in a row id, restricts the selection to that row.
	 */
	private static String where(Uri uri, int match, String selection) {
		if (match != CALL_ID && match != PHONE_ID) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	private static class DeviceDatabase extends SQLiteOpenHelper {
		DeviceDatabase(Context context) {
			// No file name: the database lives in memory.
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
					+ " type INTEGER, date INTEGER, duration INTEGER, new INTEGER)");
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
					+ " data2 INTEGER, data1 TEXT, display_name TEXT)");
			// One row per contact: _id is the contact id.
			db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, MIN(display_name) AS display_name"
					+ " FROM phones GROUP BY contact_id");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
