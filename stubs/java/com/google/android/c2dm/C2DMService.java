/*
 * Stand-in for Google's C2DM push registration service, which the app reaches through
 * C2DMessaging and which cannot be had here. It answers a registration request with an id of its
 * own: the same id for the same app and sender, none when no sender is given.
 */
package com.google.android.c2dm;

import java.util.UUID;

public class C2DMService {

	public static String register(String appPackage, String senderId) {
		if (senderId == null || senderId.length() == 0) {
			return null;
		}
		return "c2dm-" + UUID.nameUUIDFromBytes((appPackage + "/" + senderId).getBytes());
	}
}
