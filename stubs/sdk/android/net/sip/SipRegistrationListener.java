// Stand-in for android.net.sip.SipRegistrationListener (SIP was removed from SDK 35).
package android.net.sip;

public interface SipRegistrationListener {
	void onRegistering(String localProfileUri);

	/**
	 * expiryTime is the wall-clock time in milliseconds at which the registration runs out.
	 */
	void onRegistrationDone(String localProfileUri, long expiryTime);

	void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
