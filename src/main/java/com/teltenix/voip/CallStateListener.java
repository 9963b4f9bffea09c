/*
 * Forwards each SIP audio call event it handles to SipCallManager's handler, using the call's
 * current state as the message code, so CallHandler sees dialing, ringback and connection. When
 * the call is established, the audio path is started before the state is posted.
 */
package com.teltenix.voip;

import android.net.sip.SipAudioCall;
import android.util.Log;

class CallStateListener extends SipAudioCall.Listener {
	final SipCallManager owner;
	
	CallStateListener(SipCallManager m) {
		this.owner = m;
	}

	@Override
	public void onCallEstablished(SipAudioCall call) {
		Log.i("VoipManager", "onCallEstablished");
		// Audio starts only once the call is established, with speaker mode on and the microphone
		// not muted.
		call.startAudio();
		call.setSpeakerMode(true);
		if (call.isMuted()) call.toggleMute();
		owner.handler.obtainMessage(call.getState()).sendToTarget();
	}

	@Override
	public void onChanged(SipAudioCall call) {
		Log.i("VoipManager", "CallState:" + call.getState());
		owner.handler.obtainMessage(call.getState()).sendToTarget();
	}

	@Override
	public void onError(SipAudioCall call, int errorCode, String errorMessage) {
		Log.i("VoipManager", "onError:" + errorCode + ":" + errorMessage);
		owner.handler.obtainMessage(call.getState()).sendToTarget();
	}
}
