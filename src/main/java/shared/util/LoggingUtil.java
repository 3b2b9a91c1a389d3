/*
 * Static helpers that turn a stack trace, a duration in milliseconds, or a number into text for
 * logs and console output.
 */
package shared.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 *
 * Utility class built for general-purpose logging methods
 *
 */
public class LoggingUtil {
	/**
	 * The trace is printed into an in-memory buffer and decoded with the platform default charset.
	 * The flush makes sure the PrintStream has written everything before the buffer is read.
	 */
	public static String getStackTraceAsString(final Throwable throwable) {
		final OutputStream outputErrorStream = new ByteArrayOutputStream();
		final PrintStream printStream = new PrintStream(outputErrorStream);
		throwable.printStackTrace(printStream);
		printStream.flush();
		return outputErrorStream.toString();
	}

    /**
     * Execution time below one second will be displayed as fractional seconds, longer times as following:
     * Xh Ym Zs
     * @param ms
     * 	- time taken in miliseconds
     * @return
     * 	Execution time in human readable format
     */
    public static String getTimeDurationInHumanReadableFormat(final long ms) {
        try {
            if (ms == 0) {
                return "0s";
            } else if (ms < 1000) {
                // Below one second, the value is shown with two decimals, e.g. 250 ms gives
                // "0.25s". String.format uses the default locale, so the decimal mark may differ.
                return new StringBuilder(String.format("%.2f", (float) (ms / 1000.0))).append("s").toString();
            } else {
                final StringBuilder timeFormat = new StringBuilder();
                // Example: 3,725,000 ms gives sec 3725, min 62 and hours 1, so secondsFormat is 5
                // and minutesFormat is 2, which yields "1h 2m 5s".
                final long sec = ms / 1000;
                final long min = sec / 60;
                final long hours = min / 60;

                final long secondsFormat = sec - (min * 60);
                final long minutesFormat = min - (hours * 60);

                // After a larger unit has been printed, zero units still appear: 3,600,000 ms
                // gives "1h 0m 0s", while 60,000 ms gives "1m 0s".
                boolean isPreviousFound = false;

                if (hours > 0) {
                    timeFormat.append(hours).append("h ");
                    isPreviousFound = true;
                }

                if (minutesFormat > 0) {
                    timeFormat.append(minutesFormat).append("m ");
                    isPreviousFound = true;
                } else if (isPreviousFound) {
                    timeFormat.append("0m ");
                }

                if (secondsFormat > 0) {
                    timeFormat.append(secondsFormat).append("s");
                } else if (isPreviousFound) {
                    timeFormat.append("0s");
                }

                return timeFormat.toString();
            }
        } catch (final Exception ex) {
            // Any failure is printed to standard error and reported as "0s".
            ex.printStackTrace();
            return "0s";
        }
    }

    public static String getNumberInHumanReadableFormat(final long number) {
        // Setting comma as a decimal separator and dot as a grouping separator manually.
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Grouping uses '.', so 1234567 is formatted as "1.234.567".
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');

        final DecimalFormat decimalFormat = new DecimalFormat("#,###.###", symbols);
        return decimalFormat.format(number);

    }
}
