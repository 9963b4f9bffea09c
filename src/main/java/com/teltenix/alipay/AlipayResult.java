package com.teltenix.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the string that AliPay.pay returns: resultStatus={code};memo={text};result={text}.
 */
public class AlipayResult {
	private static final String PAID = "9000";
	private final String resultStatus;
	private final String memo;

	public AlipayResult(String raw) {
		resultStatus = field(raw, "resultStatus");
		memo = field(raw, "memo");
	}

	private static String field(String raw, String key) {
		if (raw == null) return "";
		Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(raw);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * Empty only for a paid result; otherwise the memo, or the status when there is no memo.
	 */
	public String getErrorMessage() {
		if (PAID.equals(resultStatus)) return "";
		return memo.length() > 0 ? memo : "resultStatus=" + resultStatus;
	}
}
