/*
 * Caches the three views of one CallLogAdapter row, so getView finds them through the row's tag
 * instead of searching the layout again.
 */
package com.teltenix.dialer;

import android.widget.ImageView;
import android.widget.TextView;

final class CallLogItemHolder {
	final CallLogAdapter adapter;
	public TextView  startTimeView;
	public TextView  durationView;
	public ImageView typeIcon;

	CallLogItemHolder(CallLogAdapter adapter) {
		this.adapter = adapter;
	}
}
