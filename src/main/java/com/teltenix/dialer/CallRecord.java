/*
 * One grouped line of the dialer's call list. It holds a number with its cached name, the call
 * type and the date in seconds of the newest call, plus how many consecutive call-log rows were
 * merged into it. FilteredCallLogAdapter also stores here the HTML it builds to highlight matched
 * digits.
 */
package com.teltenix.dialer;

public class CallRecord {
	private String number;
	private String name;
	private int type;
	private long date;
	/**
	 * Starts at 1 for the row that created the record and rises by one for each merged row.
	 */
	private int count = 1;
	private String highlightedText;
	
	public CallRecord() {}
	
	public CallRecord(String number, String name, int type, long date) {
		this.number = number;
		this.name = name;
		this.type = type;
		this.date = date;
	}
	
	public String getNumber() {
		return number;
	}

	public void setHighlightedText(String v) {
		highlightedText = v;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public void incrementCount() {
		++count;
	}

	public int getCount() {
		return count;
	}

	public String getHighlightedText() {
		return highlightedText;
	}
}
