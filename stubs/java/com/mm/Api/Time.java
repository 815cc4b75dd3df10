// Stand-in for the player library's time of day (com.mm.Api).
package com.mm.Api;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the player library's time of day (com.mm.Api): a local date and time to the
 * second, as the playback player reports its position and as DirectPBCamera holds its span.
 */
public class Time {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	/** The local time of millis (milliseconds since 1970). */
	public Time(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}

	/** Milliseconds since 1970 of this local time. */
	public long toMillis() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
