package com.mivara.wanfantian.untils;

/**
 * The result string a pay call returns, e.g.
 * {@code resultStatus={9000};memo={...};result={...}}: resultStatus is the code between the
 * braces after "resultStatus=" ("9000" paid, "8000" awaiting confirmation, anything else failed),
 * or null when the string carries none.
 */
public class AlipayResult {

	public String resultStatus;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String prefix = "resultStatus={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return;
		}
		start += prefix.length();
		int end = rawResult.indexOf('}', start);
		if (end >= 0) {
			resultStatus = rawResult.substring(start, end);
		}
	}
}
