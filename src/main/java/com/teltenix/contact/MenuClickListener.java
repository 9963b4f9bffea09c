/*
 * Runs the chosen entry of the contact menu for the item it was built with: index 0 opens details,
 * 1 starts editing and 2 asks to confirm deletion; other indexes do nothing.
 */
package com.teltenix.contact;

import android.content.DialogInterface;

class MenuClickListener implements DialogInterface.OnClickListener {
	private final ContactItem item;
	final ContactFragment fragment;

	MenuClickListener(ContactFragment f, ContactItem i) {
		fragment = f;
		item = i;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0: {
				fragment.openDetail(item.getContactId());
			}
				break;
			case 1: {
				fragment.editContact(item.getContactId());
			}
				break;
			case 2: {
				fragment.showDeleteDialog(item.getContactId(), item.getDisplayName());
			}
				break;
		}
	}
}
