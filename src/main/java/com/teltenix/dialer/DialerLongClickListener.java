package com.teltenix.dialer;

import android.view.View;

import com.teltenix.R;

class DialerLongClickListener implements View.OnLongClickListener {
	final DialerFragment fragment;

	DialerLongClickListener(DialerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()) {
		case R.id.id_number:
			fragment.showNumberMenu();
			break;
		case R.id.id_backspace:
			// Long press on backspace clears the whole number; the empty filter then shows every
			// record again.
			fragment.numberText.setText("");
			if (fragment.adapter != null) fragment.adapter.filter("");	// 过滤显示
			break;
		}
		// Consumes the long press, so releasing it does not also click (dial the number).
		return true;
	}
}
