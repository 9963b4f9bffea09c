/*
 * compare reads only the two items' sort keys and orders them by char value with String.compareTo,
 * so every item needs a non-null key.
 */
package com.teltenix.contact;

import java.util.Comparator;

class ContactNameComparator implements Comparator {
	final ContactLoadTask task;
	
	ContactNameComparator(ContactLoadTask task) {
		this.task = task;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		ContactItem u1 = (ContactItem) o1;
		ContactItem u2 = (ContactItem) o2;
		return u1.getSortKey().compareTo(u2.getSortKey());
	}
}
