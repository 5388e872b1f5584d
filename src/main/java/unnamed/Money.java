/*
 * Subclasses Amount so that its arithmetic returns Money: make builds the result type, and each
 * override casts super's result. Those casts succeed only if Amount builds its results through
 * make.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A decimal with Amount's arithmetic (quantities and prices of a receipt line) that also serves as
 * a point in time: a Money made by Clock holds the instant as epoch milliseconds, and the date
 * members (format, toDate) read the value that way.
 */
public class Money extends Amount {

	protected Money(BigDecimal value) {
		super(value);
	}

	@Override
	protected Money make(BigDecimal v) {
		return new Money(v);
	}

	@Override
	public Money add(Amount other) {
		return (Money) super.add(other);
	}

	@Override
	public Money subtract(Amount other) {
		return (Money) super.subtract(other);
	}

	@Override
	public Money multiply(Amount other) {
		return (Money) super.multiply(other);
	}

	@Override
	public Money divide(Amount other, int scale) {
		return (Money) super.divide(other, scale);
	}

	@Override
	public Money negate() {
		return (Money) super.negate();
	}

	/** The value with this many places, HALF_UP. */
	public Money scale(int places) {
		// Example: 2.345 with 2 places becomes 2.35.
		return make(value.setScale(places, RoundingMode.HALF_UP));
	}

	public Money setScale(int places, Rounding rounding) {
		// The Rounding's mode field supplies the BigDecimal rounding mode.
		return make(value.setScale(places, rounding.mode));
	}

	/** The instant, for a Money made by Clock. */
	public Date toDate() {
		// longValue drops any fraction, so the value is read as whole milliseconds.
		return new Date(value.longValue());
	}

	/** The instant formatted with a SimpleDateFormat pattern. */
	@Override
	public String format(String pattern) {
		// Uses the default time zone and locale; a new formatter on each call avoids sharing a
		// SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(pattern).format(toDate());
	}
}
