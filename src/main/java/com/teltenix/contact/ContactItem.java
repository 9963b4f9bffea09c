/*
 * Holds one row of the contact list: either a letter header, made from a single char with contact
 * id -1, no name and no numbers, or a contact with its id, name, phone numbers and a sort key from
 * SortKeyUtil. The load tasks order items by the sort key and put them under headers by the
 * letter.
 */
package com.teltenix.contact;

import com.teltenix.common.SortKeyUtil;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactItem implements Serializable {
	private long contactId;
	private String displayName;
	private List<PhoneNumber> numbers;
	private String sortKey;
	private char letter;
	private Object tag;

	/**
	 * for letter section
	 */
	public ContactItem(char c) {
		letter = c;
		sortKey = String.valueOf(c);
		contactId = -1;
		displayName = null;
		tag = null;
		numbers = null;
	}

	/**
	 * for contact item
	 */
	public ContactItem(long id, String name) {
		contactId = id;
		displayName = name;
		tag = null;
		numbers = new ArrayList<PhoneNumber>();
		try {
			sortKey = SortKeyUtil.getSortKey(name);
			// Any first char outside A to Z, such as a digit, puts the contact under '#'.
			letter = sortKey.charAt(0);
			if (letter < 'A' || letter > 'Z')
				letter = '#';
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			sortKey = "";
		}
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Only for contact items; headers have no number list.
	 */
	public void addNumber(long dataId, int type, String phone) {
		numbers.add(new PhoneNumber(this, dataId, type, phone));
	}

	public void setTag(Object o) {
		tag = o;
	}

	/**
	 * Exact string match: ContactLoadTask stores numbers with spaces and hyphens removed, so "138
	 * 0013-8000" would not match a stored "13800138000".
	 */
	public boolean containsNumber(String phone) {
		if (numbers != null) {
			Iterator<PhoneNumber> iterator = numbers.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getNumber().equals(phone))
					return true;
			}
			return false;
		}
		return false;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public char getLetter() {
		return letter;
	}

	public List<PhoneNumber> getNumbers() {
		return numbers;
	}

	public Object getTag() {
		return tag;
	}

}
