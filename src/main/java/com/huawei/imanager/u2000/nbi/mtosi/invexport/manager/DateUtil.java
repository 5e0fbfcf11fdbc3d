package com.huawei.imanager.u2000.nbi.mtosi.invexport.manager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The Util to deal with date.
 */
public final class DateUtil {

	public static final int HOUR_INDEX = 0;

	public static final int MINUTE_INDEX = 1;

	public static final int SECOND_INDEX = 2;

	/**
	 * Accepts one- or two-digit hours from 0 to 23, then two-digit minutes and seconds. For
	 * example, "7:05:00" and "23:59:59" match, but "24:00:00" does not.
	 */
	private static final String CFG_TIMEFORMAT = "([0]?[0-9]|[0,1][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]";

	private static final long ONE_HOUR = (1000 * 60 * 60);

	private DateUtil() {
	}

	/**
	 * get string from the datetime given
	 * 
	 * @param format format
	 * @return by given time format return the string
	 */
	public static String getFormatDate(String format) {
		// An empty format gives an empty suffix. Any other format gives "_" followed by the
		// current local time in that format.
		if ("".equals(format)) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat(format, Locale.ROOT);
		return "_" + df.format(cal.getTime());
	}

	/**
	 * jugde time string is valid format
	 * 
	 * @param timeFormat format
	 * @return return is from valid
	 */
	public static boolean isValidTime(String timeFormat) {
		// Leading and trailing blanks are ignored. A null argument throws NullPointerException.
		String str = timeFormat.trim();
		return str.matches(CFG_TIMEFORMAT.trim());
	}
	
	public static long getOneHourInMillis() {
		return ONE_HOUR;
	}

}
