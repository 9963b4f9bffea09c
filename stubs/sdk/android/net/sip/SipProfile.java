// Stand-in for android.net.sip.SipProfile (SIP was removed from SDK 35): a SIP account address
// "sip:user@domain[:port]". The local stack here signs in nowhere, so proxy and password are only
// checked or taken.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
	public static final int DEFAULT_PORT = 5060;

	private final String userName;
	private final String domain;
	private final int port;

	private SipProfile(Builder builder) {
		userName = builder.userName;
		domain = builder.domain;
		port = builder.port;
	}

	/**
	 * "sip:user@domain", with ":port" added when the port is not the default 5060.
	 */
	public String getUriString() {
		String uri = "sip:" + userName + "@" + domain;
		if (port != DEFAULT_PORT) {
			uri += ":" + port;
		}
		return uri;
	}

	@Override
	public String toString() {
		return getUriString();
	}

	public static class Builder {
		private final String userName;
		private final String domain;
		private int port = DEFAULT_PORT;

		public Builder(String userName, String serverDomain) throws ParseException {
			if (userName == null || serverDomain == null) {
				throw new NullPointerException("user name and server domain may not be null");
			}
			this.userName = checkPart(userName, userName);
			this.domain = checkPart(serverDomain, serverDomain);
		}

		/**
		 * Parses "sip:user@domain[:port]"; the "sip:" prefix may be left out.
		 */
		public Builder(String uriString) throws ParseException {
			if (uriString == null) {
				throw new NullPointerException("uriString may not be null");
			}
			String rest = uriString.startsWith("sip:") ? uriString.substring(4) : uriString;
			int at = rest.indexOf('@');
			if (at < 0) {
				throw new ParseException("no user part in " + uriString, 0);
			}
			userName = checkPart(rest.substring(0, at), uriString);
			String host = rest.substring(at + 1);
			int colon = host.indexOf(':');
			if (colon >= 0) {
				try {
					port = Integer.parseInt(host.substring(colon + 1));
				} catch (NumberFormatException e) {
					throw new ParseException("bad port in " + uriString, at + colon + 2);
				}
				if (port < 1 || port > 0xFFFF) {
					throw new ParseException("port out of range in " + uriString, at + colon + 2);
				}
				host = host.substring(0, colon);
			}
			domain = checkPart(host, uriString);
		}

		public Builder setOutboundProxy(String outboundProxy) throws ParseException {
			if (outboundProxy != null && outboundProxy.length() != 0) {
				checkPart(outboundProxy, outboundProxy);
			}
			return this;
		}

		public Builder setPassword(String password) {
			return this;
		}

		public Builder setPort(int port) throws IllegalArgumentException {
			if (port < 1 || port > 0xFFFF) {
				throw new IllegalArgumentException("incorrect port number: " + port);
			}
			this.port = port;
			return this;
		}

		public SipProfile build() {
			return new SipProfile(this);
		}

		/**
		 * A user or host part must be non-empty and free of blanks and URI separators.
		 */
		private static String checkPart(String part, String source) throws ParseException {
			if (part.length() == 0) {
				throw new ParseException("empty part in \"" + source + "\"", 0);
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (Character.isWhitespace(c) || c == '@' || c == ':' || c == '/' || c == ';') {
					throw new ParseException("bad character '" + c + "' in \"" + source + "\"", i);
				}
			}
			return part;
		}
	}
}
