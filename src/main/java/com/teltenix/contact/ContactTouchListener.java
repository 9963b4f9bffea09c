package com.teltenix.contact;

/**
 * Told each new letter that the finger reaches on the side bar.
 */
interface ContactTouchListener {
	void onLetterChanged(String letter);
}
