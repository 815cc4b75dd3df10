package com.mm.logic.utility;

/**
 * Base64 text of binary data (the device-list QR payload is Base64 of zipped JSON).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Spaces and line breaks that a scanner may add are ignored.
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
