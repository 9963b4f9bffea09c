// Stand-in for android.net.sip.SipAudioCall (SIP was removed from SDK 35): an outgoing audio call
// of the local SIP stack. What the far end does (ring back, answer, hang up) is reported by a test
// through reportState.
package android.net.sip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SipAudioCall {
	// Call states, numbered as the SIP session states.
	public static final int READY_TO_CALL = 0;
	public static final int OUTGOING_CALL = 5;
	public static final int OUTGOING_CALL_RING_BACK = 6;
	public static final int IN_CALL = 8;

	/** Seconds to wait for an answer when makeAudioCall gets no positive timeout. */
	static final int DEFAULT_TIMEOUT = 32;

	public static class Listener {
		public void onCallEstablished(SipAudioCall call) {
		}

		public void onChanged(SipAudioCall call) {
		}

		public void onError(SipAudioCall call, int errorCode, String errorMessage) {
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeoutTask = new TimeoutTask(this);
	private SipProfile peerProfile;
	private Listener listener;
	private int state = READY_TO_CALL;
	private boolean inCall;
	private boolean muted;
	private boolean closed;

	public SipAudioCall(Context context, SipProfile localProfile) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Starts calling the peer: the state becomes 5. Unless the call is established or ended
	 * within the timeout (seconds), it fails with SipErrorCode.TIME_OUT and goes back to 0.
	 */
	void makeCall(SipProfile peer, int timeout) {
		peerProfile = peer;
		handler.postDelayed(timeoutTask, (timeout > 0 ? timeout : DEFAULT_TIMEOUT) * 1000L);
		report(OUTGOING_CALL);
	}

	/**
	 * For tests: the far end reached this state (6 ringing back, 8 answered, 0 hung up). 8 is
	 * reported through onCallEstablished, any other state through onChanged.
	 */
	public void reportState(int state) {
		report(state);
	}

	private void report(int newState) {
		state = newState;
		if (newState == IN_CALL || newState == READY_TO_CALL) {
			handler.removeCallbacks(timeoutTask);
		}
		if (newState == READY_TO_CALL) {
			inCall = false;
		}
		if (listener == null) {
			return;
		}
		if (newState == IN_CALL) {
			listener.onCallEstablished(this);
		} else {
			listener.onChanged(this);
		}
	}

	void timeOut() {
		if (state == OUTGOING_CALL || state == OUTGOING_CALL_RING_BACK) {
			state = READY_TO_CALL;
			if (listener != null) {
				listener.onError(this, SipErrorCode.TIME_OUT, "Session timed out!");
			}
		}
	}

	/**
	 * Audio flows only once the call is established.
	 */
	public void startAudio() {
		if (state == IN_CALL) {
			inCall = true;
		}
	}

	/** No speaker or microphone here: nothing to switch. */
	public void setSpeakerMode(boolean speakerMode) {
	}

	/** Mutes the microphone, or unmutes it; a new call is not muted. */
	public void toggleMute() {
		muted = !muted;
	}

	public boolean isMuted() {
		return muted;
	}

	public boolean isInCall() {
		return inCall;
	}

	public int getState() {
		return state;
	}

	public SipProfile getPeerProfile() {
		return peerProfile;
	}

	/**
	 * Ends the call: the state goes back to 0, reported through onChanged.
	 */
	public void endCall() throws SipException {
		if (closed) {
			throw new SipException("call is closed");
		}
		if (state != READY_TO_CALL) {
			report(READY_TO_CALL);
		}
	}

	/**
	 * Releases the call; it reports nothing afterwards.
	 */
	public void close() {
		closed = true;
		inCall = false;
		listener = null;
		handler.removeCallbacks(timeoutTask);
	}

	private static class TimeoutTask implements Runnable {
		final SipAudioCall call;

		TimeoutTask(SipAudioCall call) {
			this.call = call;
		}

		@Override
		public void run() {
			call.timeOut();
		}
	}
}
