/*
 * Builds the request URLs for the account service: each getter joins the host from getHost with an
 * endpoint path and fixed partner and key parameters, and the phone-based getters append the given
 * number as the last query value.
 */
package com.teltenix.network;

public final class ApiUrls {
	
	public static String getVersionUrl() {
		return "http://" + getHost() + "/m_version?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY";
	}

	public static String getTariffUrl(String telephone) {
		String url = "http://" + getHost() + "/m_tariff?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=";
		// A null number leaves the parameter present but empty, e.g. getTariffUrl(null) ends in
		// "&telephone=" rather than "&telephone=null".
		if (telephone != null) {
			url += telephone;
		}
		return url;
	}

	public static String getHelpUrl() {
		return "http://" + getHost() + "/m_help?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY";
	}

	public static String getUserInfoUrl(String telephone) {
		String url = "http://" + getHost() + "/m_userinfo?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=";
		if (telephone != null) {
			url += telephone;
		}
		return url;
	}

	public static String getHost() {
		return "api.callservice.example";
	}

	public static String getDiscountUrl(String telephone) {
		String url = "http://" + getHost() + "/m_discount?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=";
		if (telephone != null) {
			url += telephone;
		}
		return url;
	}

	public static String getUserCdrUrl(String telephone) {
		String url = "http://" + getHost() + "/m_user_cdr?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=";
		if (telephone != null) {
			url += telephone;
		}
		return url;
	}

}
