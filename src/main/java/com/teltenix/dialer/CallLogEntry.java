/*
 * Holds one call-log row for CallLogActivity and turns it into display text. formatDuration splits
 * the seconds into hours, minutes and seconds, formatDate prints the start time, and getTypeIcon
 * picks a drawable by call type.
 */
package com.teltenix.dialer;

import android.annotation.SuppressLint;
import android.provider.CallLog;
import android.text.format.DateUtils;

import com.teltenix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CallLogEntry {
	private long id;
	private int type;
	/**
	 * Milliseconds since the epoch, as read from the call log.
	 */
	private long date;
	/**
	 * Call length in seconds.
	 */
	private long duration;
	final CallLogActivity activity;
	
	CallLogEntry(CallLogActivity activity) {
		this.activity = activity;
	}

	public String formatDuration() {
		Locale locale = Locale.getDefault();
		// Example: 125 seconds gives 2分5秒, and 3725 seconds gives 1小时2分5秒.
		if (duration < 60)
			return String.format(locale, "%d秒", duration);
		else if (duration < 3600)
			return String.format(locale, "%d分%d秒", duration / 60, duration % 60);
		else
			return String.format(locale, "%d小时%d分%d秒", 
					duration / 3600, duration % 3600 / 60, duration % 60);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	public int getTypeIcon() {
		if (type == CallLog.Calls.INCOMING_TYPE)
			return R.drawable.call_log_type_in;
		else
			if (type == CallLog.Calls.OUTGOING_TYPE)
				return R.drawable.call_log_type_out;
		else
			return R.drawable.call_log_type_miss;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String formatDate() {
		String fmt = "yy-MM-dd HH:mm:ss";
		// Calls from today drop the date part and show only the time.
		if (DateUtils.isToday(date)) fmt = "今天 HH:mm:ss";
		Date tm = new Date(date );
		// A new formatter is built on each call, using the default locale.
		return new SimpleDateFormat(fmt).format(tm);
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
