/*
 * Orders CallRecord objects by date, newest first.
 */
package com.teltenix.dialer;

import java.util.Comparator;

// 记录排序
class CallRecordComparator implements Comparator {
	final CallLogLoadTask task;

	CallRecordComparator(CallLogLoadTask task) {
		this.task = task;
	}

	@Override
	public int compare(Object object1, Object object2) {
		CallRecord record1 = (CallRecord) object1;
		CallRecord record2 = (CallRecord) object2;
		// Example: dates 100 and 200 give diff 100 and a return of 1, so the record dated 200
		// sorts first. Returning only the sign avoids casting a long difference to int.
		long diff = record2.getDate() - record1.getDate();
		if (diff > 0) return 1;
		if (diff < 0) return -1;
		return 0;
	}
}
