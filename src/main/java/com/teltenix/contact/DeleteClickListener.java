/*
 * Handles the OK button of the delete dialog: deletes the contact whose id was fixed when the
 * dialog was built, then dismisses the dialog.
 */
package com.teltenix.contact;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
	private final long contactId;

	final ContactFragment fragment;

	DeleteClickListener(ContactFragment fragment, long id) {
		this.fragment = fragment;
		contactId = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.deleteContact(contactId);
		dialog.dismiss();
	}
}
