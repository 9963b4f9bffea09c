/*
 * One phone number of a contact, with its data row id, its type code and the number text, plus a
 * link back to its ContactItem.
 */
package com.teltenix.contact;

public class PhoneNumber {
	private long dataId;
	private int type;
	private String number;
	final ContactItem contact;

	public PhoneNumber(ContactItem contact, long dataId, int type, String number) {
		this.contact = contact;
		this.dataId = dataId;
		this.type = type;
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}
}
