/*
 * Hides the side-bar letter hint; ContactFragment posts it one second after each letter touch.
 */
package com.teltenix.contact;

import android.view.View;

class HideLetterTask implements Runnable {
	final ContactFragment fragment;

	HideLetterTask(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.letterHint.setVisibility(View.GONE);
	}
}
