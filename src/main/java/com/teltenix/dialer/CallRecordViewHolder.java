/*
 * Caches the four text views of one FilteredCallLogAdapter row, kept as that row's tag.
 */
package com.teltenix.dialer;

import android.widget.TextView;

class CallRecordViewHolder {
	TextView  nameView;
	TextView  numberView;
	TextView  recentView;
	TextView  countView;
}
