package com.mm.logic.utility;

/**
 * Reads the answers of the cloud requests.
 */
public class ParseUtil {
	/** The request got no answer. */
	public static final int REQUEST_FAILED = 30002;

	/**
	 * 30002 when the request failed (no answer text), 0 when there is an answer to read.
	 */
	public static int parseJSONToResult(String json) {
		if (json == null || json.trim().length() == 0) {
			return REQUEST_FAILED;
		}
		return 0;
	}
}
