/*
 * Records SIP registration progress in SipCallManager.registrationState. When a handler is set, it
 * posts message -3 with arg1 0 for registering, 2 for done and 1 for failed, which VoipActivity
 * turns into dialing or closing.
 */
package com.teltenix.voip;

import android.net.sip.SipErrorCode;
import android.net.sip.SipRegistrationListener;
import android.util.Log;

class SipRegistrationAdapter implements SipRegistrationListener {
	final SipCallManager owner;
	
	SipRegistrationAdapter(SipCallManager m) {
		this.owner = m;
	}

	@Override
	public void onRegistering(String localProfileUri) {
		Log.i("VoipManager", ">>>>> onRegistering <<<<<");
		owner.registrationState = 203;
		if (owner.handler != null) {
			owner.handler.obtainMessage(-3, 0, 0).sendToTarget();
		}
	}

	@Override
	public void onRegistrationDone(String localProfileUri, long expiryTime) {
		Log.i("VoipManager", ">>>>> onRegistrationDone:" + expiryTime + " <<<<<");
		Log.i("VoipManager", "uri:" + localProfileUri);
		// Registration counts as done only when the expiry time is later than the current clock
		// time; otherwise the state stays at registering and nothing is posted.
		if (expiryTime > System.currentTimeMillis()) {
			owner.registrationState = 201;
			if (owner.handler != null) {
				owner.handler.obtainMessage(-3, 2, 0).sendToTarget();
			}
		}
	}

	@Override
	public void onRegistrationFailed(String localProfileUri, int errorCode,
			String errorMessage) {
		Log.i("VoipManager", "onRegistrationFailed:" + errorCode + ": "
				+ SipErrorCode.toString(errorCode));
		owner.registrationState = 202;
		if (owner.handler != null) {
			owner.handler.obtainMessage(-3, 1, 0).sendToTarget();
		}
	}
	
}
