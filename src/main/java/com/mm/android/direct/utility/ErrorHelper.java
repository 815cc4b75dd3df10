/*
 * Maps an error code to user-facing text. getError sends each known code through one switch to a
 * string resource, and some codes share a text. Any other code is shown through a format that
 * includes the number. getTalkError is a smaller map for a failed talk start, with one generic
 * fallback.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.logic.R;

/**
 * The text shown for an error code: the device SDK's codes (0x80000000 and up) and the app's own.
 */
public class ErrorHelper {
	// the app's own codes
	private static final int GET_CONFIG_FAILED = 20003;
	/**
	 * FlashPopWindow passes 20003 when reading its Lighting config fails and 20004 when writing it
	 * fails, so these values must match its constants.
	 */
	private static final int SET_CONFIG_FAILED = 20004;
	private static final int REQUEST_FAILED = 30002;
	// the device SDK's codes
	private static final int NET_NETWORK_ERROR = 0x80000002;
	/**
	 * These hex literals exceed Integer.MAX_VALUE, so each is a negative int; the switch cases
	 * match them exactly, but a sign-based range check would miss them.
	 */
	private static final int NET_INVALID_HANDLE = 0x80000004;
	private static final int NET_ILLEGAL_PARAM = 0x80000007;
	private static final int NET_NO_RIGHT = 0x80000019;
	private static final int NET_UNSUPPORTED = 0x8000004F;
	private static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
	private static final int NET_LOGIN_ERROR_USER = 0x80000065;
	private static final int NET_LOGIN_ERROR_TIMEOUT = 0x80000066;
	private static final int NET_LOGIN_ERROR_LOCKED = 0x80000068;
	private static final int NET_LOGIN_ERROR_BUSY = 0x8000006A;
	private static final int NET_LOGIN_ERROR_CONNECT = 0x8000006B;
	private static final int NET_LOGIN_ERROR_MAXCONNECT = 0x8000006E;
	private static final int NET_LOGIN_ERROR_USER_OR_PASSOWRD = 0x80000075;

	public static String getError(int code, Context context) {
		int resId;
		switch (code) {
		case GET_CONFIG_FAILED:
			resId = R.string.error_get_config;
			break;
		case SET_CONFIG_FAILED:
			resId = R.string.error_set_config;
			break;
		case REQUEST_FAILED:
			resId = R.string.error_request_failed;
			break;
		// A network error and a failed login connection both show the connect message.
		case NET_NETWORK_ERROR:
		case NET_LOGIN_ERROR_CONNECT:
			resId = R.string.error_connect;
			break;
		case NET_LOGIN_ERROR_TIMEOUT:
			resId = R.string.error_timeout;
			break;
		case NET_INVALID_HANDLE:
			resId = R.string.error_not_logged_in;
			break;
		case NET_ILLEGAL_PARAM:
			resId = R.string.error_illegal_param;
			break;
		case NET_NO_RIGHT:
			resId = R.string.error_no_right;
			break;
		case NET_UNSUPPORTED:
			resId = R.string.error_unsupported;
			break;
		case NET_LOGIN_ERROR_PASSWORD:
		case NET_LOGIN_ERROR_USER_OR_PASSOWRD:
			resId = R.string.error_login_password;
			break;
		case NET_LOGIN_ERROR_USER:
			resId = R.string.error_login_user;
			break;
		case NET_LOGIN_ERROR_LOCKED:
			resId = R.string.error_login_locked;
			break;
		case NET_LOGIN_ERROR_BUSY:
		case NET_LOGIN_ERROR_MAXCONNECT:
			resId = R.string.error_device_busy;
			break;
		// A code outside every case, for example 12345, goes into the error_unknown format as its
		// argument.
		default:
			return context.getString(R.string.error_unknown, code);
		}
		return context.getString(resId);
	}

	/**
	 * The text for a failed start of a talk.
	 */
	public static String getTalkError(int code, Context context) {
		// Only three SDK codes get talk texts here; any other code, even one getError knows, gets
		// the generic talk failure.
		switch (code) {
		case NET_NO_RIGHT:
			return context.getString(R.string.error_talk_no_right);
		case NET_UNSUPPORTED:
			return context.getString(R.string.error_talk_unsupported);
		case NET_LOGIN_ERROR_BUSY:
			return context.getString(R.string.error_talk_busy);
		default:
			return context.getString(R.string.error_talk_failed);
		}
	}
}
