package shared.util;

import java.sql.Date;

/**
 *
 * Utility class for manipulating with java.sql.Date objects
 *
 */
public class DateUtil {

	public static String getDateAsString(final Date date) {
		return getDateAsString(date, true);
	}

	/**
	 * Expects dates built by getDateFromString, whose year is offset so that getYear() - 1900
	 * gives the calendar year. Month and day are zero-padded, e.g. "2019-05-01", or "20190501"
	 * without dashes.
	 */
	public static String getDateAsString(final Date date, final boolean printDash) {
		final StringBuilder sb = new StringBuilder();
		sb.append(date.getYear() - 1900);

		if (printDash) {
			sb.append("-");
		}

		if (date.getMonth() + 1 < 10) {
			sb.append("0");
		}
		sb.append(date.getMonth() + 1);

		if (printDash) {
			sb.append("-");
		}

		if (date.getDate() < 10) {
			sb.append("0");
		}
		sb.append(date.getDate());

		return sb.toString();
	}

	public static String getDateAsStringWithoutDashes(final Date date) {
		return getDateAsString(date, false);
	}

	/**
	 * This method will convert a String date to java.sql.Date object that uses it's custom getters (getYear(), getMonth(),
	 * getDate()
	 *
	 * @param dateString
	 *            - Date in following format : yyyyMMdd (no dashes)
	 * @return
	 */
	public static Date getDateFromString(final String dateString) {
		final int year = Integer.valueOf(dateString.substring(0, 4));
		final int month = Integer.valueOf(dateString.substring(4, 6));
		final int date = Integer.valueOf(dateString.substring(6));
		// Adding 1900 lets getDateAsString's subtraction round-trip: "20190501" becomes new
		// Date(3919, 4, 1). Month is zero-based.
		return new Date(year + 1900, month - 1, date);
	}
}
