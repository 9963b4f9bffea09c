/*
 * Looks up the tapped row's type in fragment.items. Type 0 opens the card screen, type 1 opens the
 * Alipay screen, and other types do nothing.
 */
package com.teltenix.charge;

import android.view.View;
import android.widget.AdapterView;

class ChargeItemClickListener implements AdapterView.OnItemClickListener {
	final ChargeFragment fragment;
	ChargeItemClickListener(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		int type = fragment.items.get(position).type;
		switch (type) {
		case 0:
			fragment.openCardCharge();
			break;
		case 1:
			fragment.openAlipayCharge();
			break;
		}
	}
}
