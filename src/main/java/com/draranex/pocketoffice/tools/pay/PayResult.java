package com.draranex.pocketoffice.tools.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The answer string of the Alipay pay call, "resultStatus={..};memo={..};result={..}", split into its fields. */
public class PayResult {
	private final String resultStatus;

	public PayResult(String rawResult) {
		resultStatus = field(rawResult, "resultStatus");
	}

	private static String field(String raw, String key) {
		if (raw == null) {
			return null;
		}
		Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(raw);
		return m.find() ? m.group(1) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
