/*
 * Forwards each letter the side bar reports to ContactFragment.showLetter, which shows the hint
 * and scrolls the list.
 */
package com.teltenix.contact;

class SideBarListener implements ContactTouchListener {
	final ContactFragment fragment;
	
	SideBarListener(ContactFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onLetterChanged(String letter) {
		fragment.showLetter(letter);
	}

}
