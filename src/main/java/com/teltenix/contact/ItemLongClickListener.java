/*
 * Shows the contact menu for a long-pressed row and returns true to consume the press.
 */
package com.teltenix.contact;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactFragment fragment;

	ItemLongClickListener(ContactFragment f) {
		fragment = f;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.showContactMenu(position);
		return true;
	}
}
