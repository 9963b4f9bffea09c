/*
 * Caches a row's icon and title views so recycled rows skip findViewById.
 */
package com.teltenix.charge;

import android.widget.ImageView;
import android.widget.TextView;

class ChargeItemHolder {
	ImageView icon;
	TextView title;
	final ChargeListAdapter adapter;
	ChargeItemHolder(ChargeListAdapter adapter) {
		this.adapter = adapter;
	}
}
