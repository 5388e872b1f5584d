/*
 * Makes Money values from the current time, from a Date or from parsed text, each holding
 * milliseconds since the epoch.
 */
package unnamed;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Points in time as Money holding epoch milliseconds. */
public class Clock {

	public static Money now() {
		return new Money(BigDecimal.valueOf(System.currentTimeMillis()));
	}

	public static Money fromDate(Date date) {
		return date == null ? null : new Money(BigDecimal.valueOf(date.getTime()));
	}

	/** Reads text written with a SimpleDateFormat pattern, not leniently. */
	public static Money parseDate(String pattern, String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient, so text such as a 32nd day throws ParseException instead of rolling over
		// into the next month.
		format.setLenient(false);
		return fromDate(format.parse(text));
	}

	public static Money parse(String pattern, String text) throws ParseException {
		return parseDate(pattern, text);
	}
}
