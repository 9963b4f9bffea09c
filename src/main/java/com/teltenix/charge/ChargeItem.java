/*
 * Holds one charge-list row: the type code used for click dispatch, an icon resource and a label.
 */
package com.teltenix.charge;

class ChargeItem {
	int type;
	int iconRes;
	String label;
	final ChargeFragment owner;
	
	ChargeItem(ChargeFragment owner, int type, int iconRes, String label) {
		this.owner = owner;
		this.type = type;
		this.iconRes = iconRes;
		this.label = label;
	}
}
