// Stand-in for android.net.sip.SipException (SIP was removed from SDK 35): the SIP stack's error.
package android.net.sip;

public class SipException extends Exception {
	private static final long serialVersionUID = 1L;

	public SipException() {
	}

	public SipException(String message) {
		super(message);
	}

	public SipException(String message, Throwable cause) {
		super(message, cause);
	}
}
