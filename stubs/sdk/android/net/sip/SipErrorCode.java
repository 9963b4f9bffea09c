// Stand-in for android.net.sip.SipErrorCode (SIP was removed from SDK 35): the stack's error codes.
package android.net.sip;

public class SipErrorCode {
	public static final int CLIENT_ERROR = -4;
	public static final int TIME_OUT = -5;

	private SipErrorCode() {
	}

	public static String toString(int errorCode) {
		return errorCode == TIME_OUT ? "TIME_OUT" : errorCode == CLIENT_ERROR ? "CLIENT_ERROR" : "UNKNOWN(" + errorCode + ")";
	}
}
