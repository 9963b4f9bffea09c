/*
 * Routes taps on the Alipay charge screen's buttons to its activity: back closes the screen, and
 * charge runs submitCharge.
 */
package com.teltenix.charge;

import android.view.View;

import com.teltenix.R;

class AlipayClickListener implements View.OnClickListener {
	final ChargeAlipayActivity activity;
	AlipayClickListener(ChargeAlipayActivity activity) {
		this.activity = activity;
	}
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_alipay_back :
        	activity.finish();
            break;
        case R.id.id_alipay_charge:
            activity.submitCharge();
            break;
        }
    }	 
}
