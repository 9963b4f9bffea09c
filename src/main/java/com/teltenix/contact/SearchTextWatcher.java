/*
 * Only afterTextChanged acts. It passes the field's whole current text to the fragment after every
 * edit, including an edit that clears the field.
 */
package com.teltenix.contact;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Redraws the contact list with the typed text as its filter.
 */
class SearchTextWatcher implements TextWatcher {
	final ContactFragment fragment;

	SearchTextWatcher(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.displayContacts(s.toString());
	}
}
