package com.mm.logic.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Turns a time written in the given pattern into its compact form "yyyyMMddHHmmss", used in
	 * file names, e.g. "2018-05-04 10:01:02" gives "20180504100102". An unreadable time gives "".
	 */
	public static String getConStringByString(String time, String pattern) {
		try {
			SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
			SimpleDateFormat out = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			return out.format(in.parse(time));
		} catch (ParseException e) {
			return "";
		}
	}
}
