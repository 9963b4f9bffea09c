/*
 * Turns a call-log cursor into grouped CallRecord objects off the UI thread, then publishes them.
 * doInBackground merges consecutive rows that share a number, closes the cursor and sorts the
 * records newest first. onPostExecute stores the list in TalkApplication and broadcasts
 * "action.mytalk.calllog", the action DialerFragment registers a receiver for. The merging depends
 * on CallLogLoaderService ordering rows by number, then by date descending.
 */
package com.teltenix.dialer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.teltenix.TalkApplication;

import java.util.ArrayList;
import java.util.Collections;

class CallLogLoadTask extends AsyncTask {
	TalkApplication app;
	final CallLogLoaderService service;

	public CallLogLoadTask(CallLogLoaderService service, Context context) {
		super();
		this.service = service;
		// The context must be the TalkApplication instance, or this cast throws.
		app = (TalkApplication)context;
	}
	
	// 创建电话记录
	protected ArrayList<CallRecord> loadRecords(Cursor... params) {
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();

		// 循环添加，合并相邻电话号码
		CallRecord record = null;
		Cursor cursor = params[0];
		// This non-null placeholder makes the first row start a new record, even a row with no
		// number.
		String prevNumber = "???";
		while (cursor.moveToNext()) {
			String number = cursor.getString(0);
			String name = cursor.getString(1);
			int type = cursor.getInt(2);
			// Milliseconds become seconds, the unit FilteredCallLogAdapter compares against.
			long date = cursor.getLong(3) / 1000;
			// Consecutive rows without a number fold into one record whose count grows.
			if (number == null) {
				if (prevNumber == null) {
					record.incrementCount();
				} else {
					// 相邻的无号码记录合并为一项
					record = new CallRecord(number, name, type, date);
					records.add(record);
					prevNumber = number;
				}
			} else {
				// 合并相同项
				if (prevNumber != null && prevNumber.equals(number)) {
					record.incrementCount();
				} else {
					record = new CallRecord(number, name, type, date);
					records.add(record);
					prevNumber = number;
				}
			}
		}
		cursor.close();

		// 按照日期排序
		Collections.sort(records, new CallRecordComparator(this));
		return records;
	}

	// 运行在 UIThread， 准备更新到列表
	protected void deliverRecords(ArrayList<CallRecord> records) {
		app.setCallLogs(records);
		app.sendBroadcast(new Intent("action.mytalk.calllog"));
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadRecords((Cursor[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverRecords((ArrayList)result);
	}
}
