// Stand-in for android.net.sip.SipManager (SIP was removed from SDK 35): the local SIP stack that
// opens profiles, registers them and places audio calls. No SIP server is contacted.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;

import java.text.ParseException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public class SipManager {
	/** How long a registration lasts, in milliseconds. */
	static final long REGISTRATION_TIME = 3600 * 1000L;

	private static SipAudioCall lastCall;

	private final Context context;
	private final Map<String, SipProfile> openProfiles = new HashMap<String, SipProfile>();

	private SipManager(Context context) {
		this.context = context;
	}

	public static SipManager newInstance(Context context) {
		return new SipManager(context);
	}

	/**
	 * For tests: the call made last by any SipManager, or null.
	 */
	public static SipAudioCall getLastCall() {
		return lastCall;
	}

	public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
			SipRegistrationListener listener) throws SipException {
		if (incomingCallPendingIntent == null) {
			throw new NullPointerException("incomingCallPendingIntent may not be null");
		}
		openProfiles.put(localProfile.getUriString(), localProfile);
		if (listener != null) {
			register(localProfile.getUriString(), listener);
		}
	}

	/**
	 * Registers the opened profile and reports onRegistering, then onRegistrationDone.
	 */
	public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
			throws SipException {
		if (!openProfiles.containsKey(localProfileUri)) {
			throw new SipException("profile not opened: " + localProfileUri);
		}
		if (listener != null) {
			register(localProfileUri, listener);
		}
	}

	private void register(String localProfileUri, SipRegistrationListener listener) {
		listener.onRegistering(localProfileUri);
		// Wall-clock time read through java.time: under Robolectric, System.currentTimeMillis()
		// in android.* classes gives the simulated clock, not the time the app compares against.
		listener.onRegistrationDone(localProfileUri, Instant.now().toEpochMilli() + REGISTRATION_TIME);
	}

	public void close(String localProfileUri) throws SipException {
		openProfiles.remove(localProfileUri);
	}

	/**
	 * Calls peerProfileUri ("user@domain[:port]", "sip:" optional) from an opened profile. The
	 * call starts in state 5; timeout is in seconds.
	 */
	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
			SipAudioCall.Listener listener, int timeout) throws SipException {
		SipProfile localProfile = openProfiles.get(localProfileUri);
		if (localProfile == null) {
			throw new SipException("profile not opened: " + localProfileUri);
		}
		SipProfile peerProfile;
		try {
			peerProfile = new SipProfile.Builder(peerProfileUri).build();
		} catch (ParseException e) {
			throw new SipException("bad peer address: " + peerProfileUri, e);
		}
		SipAudioCall call = new SipAudioCall(context, localProfile);
		call.setListener(listener);
		lastCall = call;
		call.makeCall(peerProfile, timeout);
		return call;
	}
}
