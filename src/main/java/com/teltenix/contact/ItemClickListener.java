/*
 * Opens the detail screen for a tapped row, reading the item from the fragment's adapter; letter
 * headers, whose contact id is -1, do nothing.
 */
package com.teltenix.contact;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final ContactFragment fragment;

	ItemClickListener(ContactFragment f) {
		fragment = f;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactItem item = (ContactItem) fragment.adapter.getItem(position);
		if (item.getContactId() >= 0) {
			fragment.openDetail(item.getContactId());
		}
	}
}
