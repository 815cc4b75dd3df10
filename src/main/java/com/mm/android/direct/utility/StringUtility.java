package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.logic.R;

import java.util.regex.Pattern;

/**
 * Checks of what the user types, and texts of the alarm types.
 */
public class StringUtility {
	/** The two passwords differ. */
	private static final int PWD_DIFFERENT = 60001;
	/** The password breaks the character rule. */
	private static final int PWD_RULE = 60002;
	/** The password is too short or too long. */
	private static final int PWD_LENGTH = 60003;
	private static final int PWD_OK = 0;

	private static final int PWD_MIN_LENGTH = 8;
	private static final int PWD_MAX_LENGTH = 32;
	/** Printable ASCII that a device password may not hold. */
	private static final String PWD_FORBIDDEN = " '\";:&";
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * The bits of a byte, most significant first (8 elements, each 0 or 1): the last element is
	 * bit 0.
	 */
	public static byte[] getByteArray(byte b) {
		byte[] bits = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bits[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return bits;
	}

	/**
	 * Checks a new device password against its confirmation and the device rule: 8 to 32
	 * characters of printable ASCII without space and ' " ; : &, with at least two of letters,
	 * digits and symbols. Returns 60001 (differ), 60003 (length), 60002 (rule) or 0 (valid).
	 */
	public static int checkDevPwd(String pwd, String confirm) {
		if (!pwd.equals(confirm)) {
			return PWD_DIFFERENT;
		}
		if (pwd.length() < PWD_MIN_LENGTH || pwd.length() > PWD_MAX_LENGTH) {
			return PWD_LENGTH;
		}
		int kinds = 0;
		boolean letter = false, digit = false, symbol = false;
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			if (c < 0x21 || c > 0x7E || PWD_FORBIDDEN.indexOf(c) >= 0) {
				return PWD_RULE;
			}
			if (Character.isLetter(c)) {
				letter = true;
			} else if (Character.isDigit(c)) {
				digit = true;
			} else {
				symbol = true;
			}
		}
		if (letter) {
			kinds++;
		}
		if (digit) {
			kinds++;
		}
		if (symbol) {
			kinds++;
		}
		return kinds >= 2 ? PWD_OK : PWD_RULE;
	}

	/**
	 * Strength of a password for the strength bar: 0 empty, 1 weak, 2 medium, 3 strong. It counts
	 * the kinds of characters (lower case, upper case, digits, symbols); under 8 characters is
	 * always weak.
	 */
	public static int getPwdStrength(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return 0;
		}
		boolean lower = false, upper = false, digit = false, symbol = false;
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			} else {
				symbol = true;
			}
		}
		int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
		if (pwd.length() < PWD_MIN_LENGTH || kinds <= 1) {
			return 1;
		}
		return kinds == 2 ? 2 : 3;
	}

	public static boolean checkEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * True when the text holds a Chinese (CJK) character.
	 */
	public static boolean isChineseStr(String str) {
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name of an alarm type as pushed by the device ("VideoMotion", "AlarmLocal"...); an
	 * unknown type is shown as it is.
	 */
	public static String getAlarmStringByType(Context context, String type) {
		int resId;
		if ("VideoMotion".equals(type)) {
			resId = R.string.alarm_type_motion;
		} else if ("VideoBlind".equals(type)) {
			resId = R.string.alarm_type_blind;
		} else if ("VideoLoss".equals(type)) {
			resId = R.string.alarm_type_loss;
		} else if ("AlarmLocal".equals(type)) {
			resId = R.string.alarm_type_local;
		} else if ("FaceDetection".equals(type)) {
			resId = R.string.alarm_type_face;
		} else if ("FaceOverHeating".equals(type)) {
			resId = R.string.alarm_type_fever;
		} else if ("CrossLineDetection".equals(type)) {
			resId = R.string.alarm_type_cross_line;
		} else if ("CrossRegionDetection".equals(type)) {
			resId = R.string.alarm_type_cross_region;
		} else if ("LeftDetection".equals(type)) {
			resId = R.string.alarm_type_left;
		} else if ("TakenAwayDetection".equals(type)) {
			resId = R.string.alarm_type_taken_away;
		} else if ("VideoAbnormalDetection".equals(type)) {
			resId = R.string.alarm_type_scene_change;
		} else if ("VideoUnFocus".equals(type)) {
			resId = R.string.alarm_type_unfocus;
		} else if ("StorageNotExist".equals(type)) {
			resId = R.string.alarm_type_no_disk;
		} else if ("StorageLowSpace".equals(type)) {
			resId = R.string.alarm_type_disk_full;
		} else if ("StorageFailure".equals(type)) {
			resId = R.string.alarm_type_disk_error;
		} else if ("NoAnswerCall".equals(type) || "CallNoAnswered".equals(type)) {
			resId = R.string.alarm_type_missed_call;
		} else {
			return type;
		}
		return context.getString(resId);
	}
}
