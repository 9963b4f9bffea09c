/*
 * Keeps two lists. The first is contacts, the full list given to setContacts, in which entries
 * with a negative contact id are section headers carrying a letter. The second is shown, the rows
 * the list view displays. Nothing is shown until filter runs, so setContacts must be followed by
 * filter, which rebuilds shown and notifies the view. Headers and contacts use separate view types
 * so a recycled row always has the right layout. getLetterPosition finds a header's row so the
 * list can jump to a letter.
 */
package com.teltenix.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the loaded contacts under their letter sections. A non-empty filter shows only the
 * contacts whose name, sort key or a number contains it, without sections.
 */
public class ContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ContactItem> contacts = new ArrayList<ContactItem>();
	private List<ContactItem> shown = new ArrayList<ContactItem>();

	public ContactAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setContacts(List<ContactItem> list) {
		// The list is held by reference; the rows change only at the next filter call.
		contacts = list;
	}

	public void filter(String text) {
		shown.clear();
		if (text == null || text.length() == 0) {
			shown.addAll(contacts);
		} else {
			// Only the sort key is matched against the upper-cased text, since sort keys are
			// upper-case pinyin. Names and numbers are matched against the text as typed.
			String key = text.toUpperCase(Locale.getDefault());
			for (ContactItem item : contacts) {
				// The id check comes first, so header rows never reach matches.
				if (item.getContactId() >= 0 && matches(item, text, key)) shown.add(item);
			}
		}
		notifyDataSetChanged();
	}

	private boolean matches(ContactItem item, String text, String key) {
		// For example, typing "zh" gives key "ZH", which matches the sort key "ZHANGSAN" although
		// the name holds no Latin letters.
		if (item.getDisplayName() != null && item.getDisplayName().contains(text)) return true;
		if (item.getSortKey().contains(key)) return true;
		for (PhoneNumber number : item.getNumbers()) {
			if (number.getNumber().contains(text)) return true;
		}
		return false;
	}

	/**
	 * The shown position of the section of that letter, or -1 when none is shown.
	 */
	public int getLetterPosition(char letter) {
		for (int i = 0; i < shown.size(); i++) {
			ContactItem item = shown.get(i);
			if (item.getContactId() < 0 && item.getLetter() == letter) return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return shown.get(position).getContactId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header layout and 1 the contact layout. getView relies on this pairing
		// when it reuses convertView without checking which layout it holds.
		return shown.get(position).getContactId() < 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem item = shown.get(position);
		if (item.getContactId() < 0) {
			if (convertView == null) convertView = inflater.inflate(R.layout.listview_contact_letter, parent, false);
			((TextView) convertView.findViewById(R.id.id_contact_letter)).setText(String.valueOf(item.getLetter()));
			return convertView;
		}
		if (convertView == null) convertView = inflater.inflate(R.layout.listview_contact, parent, false);
		((TextView) convertView.findViewById(R.id.id_contact_name)).setText(item.getDisplayName());
		List<PhoneNumber> numbers = item.getNumbers();
		((TextView) convertView.findViewById(R.id.id_contact_number)).setText(numbers.isEmpty() ? "" : numbers.get(0).getNumber());
		return convertView;
	}
}
