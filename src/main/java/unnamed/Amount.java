/*
 * Wraps a BigDecimal and builds every result through make, so subclasses keep their own type
 * through chains of arithmetic. Equality and hashing ignore trailing zeros: 1.0 and 1.00 are
 * equal, hash alike and enter a HashSet once. Division rounds to the scale the caller asks for.
 * The other operations follow BigDecimal's exact scale rules.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Immutable decimal value. Arithmetic is exact, compareTo ignores the scale and answers -1, 0 or 1,
 * rounding is HALF_UP unless the caller passes a mode.
 */
public class Amount implements Comparable<Amount> {

	protected final BigDecimal value;

	protected Amount(BigDecimal value) {
		this.value = value;
	}

	/** Makes a value of this class; Money overrides it so that its arithmetic stays Money. */
	protected Amount make(BigDecimal v) {
		return new Amount(v);
	}

	public BigDecimal toBigDecimal() {
		return value;
	}

	public Amount add(Amount other) {
		return make(value.add(other.value));
	}

	public Amount subtract(Amount other) {
		return make(value.subtract(other.value));
	}

	public Amount multiply(Amount other) {
		return make(value.multiply(other.value));
	}

	/**
	 * Dividing by zero throws ArithmeticException from BigDecimal; 10 divided by 3 at scale 2 with
	 * HALF_UP gives 3.33.
	 */
	public Amount divide(Amount other, int scale, RoundingMode mode) {
		return make(value.divide(other.value, scale, mode));
	}

	public Amount divide(Amount other, int scale) {
		return divide(other, scale, RoundingMode.HALF_UP);
	}

	/** [0] is the integral quotient, [1] the remainder. */
	public Amount[] divideAndRemainder(Amount other) {
		// For example, 7.5 against 2 gives quotient 3 and remainder 1.5; the quotient is whole and
		// the remainder takes the dividend's sign.
		BigDecimal[] r = value.divideAndRemainder(other.value);
		return new Amount[] { make(r[0]), make(r[1]) };
	}

	public Amount negate() {
		return make(value.negate());
	}

	public Amount abs() {
		return make(value.abs());
	}

	public int signum() {
		return value.signum();
	}

	public boolean isZero() {
		return value.signum() == 0;
	}

	public boolean isPositive() {
		return value.signum() > 0;
	}

	public boolean isNegative() {
		return value.signum() < 0;
	}

	public Amount round(int places) {
		return make(value.setScale(places, RoundingMode.HALF_UP));
	}

	/**
	 * Rounds to a multiple of step; mode is the java.math rounding code (0 UP, 1 DOWN, 2 CEILING,
	 * 3 FLOOR, 4 HALF_UP...). The result keeps the scale of the step.
	 */
	public Amount round(Amount step, int mode) {
		if (step.isZero()) {
			return this;
		}
		// Counts whole steps with the given mode: 12.34 with step 0.05 and mode 4 is 246.8 steps,
		// which rounds to 247 and gives 12.35.
		BigDecimal units = value.divide(step.value, 0, RoundingMode.valueOf(mode));
		// The product already has the step's scale, so setScale only lifts a negative scale to
		// zero: step 1E+2 with 12 units gives 1200 rather than 1.2E+3.
		return make(units.multiply(step.value).setScale(Math.max(step.value.scale(), 0), RoundingMode.UNNECESSARY));
	}

	public int intValue() {
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public int compareTo(Amount other) {
		return Integer.signum(value.compareTo(other.value));
	}

	public int compareWith(Amount other) {
		return compareTo(other);
	}

	/** Plain decimal text with exactly this many places, e.g. "12.5000". */
	public String toDecimalString(int places) {
		return value.setScale(places, RoundingMode.HALF_UP).toPlainString();
	}

	/** Formats with a DecimalFormat pattern and '.' as the separator, e.g. "0.00". */
	public String format(String pattern) {
		// Locale.ROOT fixes '.' as the separator whatever the default locale is; 2.345 with "0.00"
		// gives "2.35".
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Amount && value.compareTo(((Amount) o).value) == 0;
	}

	@Override
	public int hashCode() {
		// stripTrailingZeros gives equal values one form, which keeps hashCode consistent with the
		// scale-blind equals.
		return value.stripTrailingZeros().hashCode();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
