/*
 * Holds shared Amount constants, which can be handed out freely because Amount never changes. It
 * also turns text, numbers and BigDecimals into Amount, with null mapped to DEFAULT_VALUE where a
 * method allows it.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * Constants and factories of Amount. parse accepts "3.10" and "3,10" and throws
 * NumberFormatException on other text.
 */
public class AmountParser {

	public static final Amount ZERO = of(0);
	public static final Amount ONE = of(1);
	public static final Amount CENT = new Amount(new BigDecimal("0.01"));
	/** The percent divisor. */
	public static final Amount DIVISOR = of(100);
	/**
	 * Declared after ZERO, so ZERO is already set when this static initializer runs.
	 */
	public static final Amount DEFAULT_VALUE = ZERO;

	public static Amount of(int v) {
		return new Amount(BigDecimal.valueOf(v));
	}

	public static Amount fromInt(int v) {
		return of(v);
	}

	public static Amount fromDecimal(BigDecimal v) {
		return v == null ? DEFAULT_VALUE : new Amount(v);
	}

	public static Amount copy(Amount v) {
		return v == null ? null : new Amount(v.value);
	}

	public static Amount parse(String text) {
		if (text == null) {
			throw new NumberFormatException("null");
		}
		// Only the comma is swapped: " 3,10 " parses as 3.10, while "1,234.5" becomes "1.234.5"
		// and throws.
		return new Amount(new BigDecimal(text.trim().replace(',', '.')));
	}

	/** A number of any kind (BigDecimal, Integer, text...); null gives DEFAULT_VALUE. */
	public static Amount valueOf(Object v) {
		if (v == null) {
			return DEFAULT_VALUE;
		}
		if (v instanceof Amount) {
			return copy((Amount) v);
		}
		if (v instanceof BigDecimal) {
			return fromDecimal((BigDecimal) v);
		}
		if (v instanceof Number) {
			// Going through toString keeps a Double's shortest decimal form, so 0.1 becomes
			// exactly 0.1 and not its binary expansion.
			return new Amount(new BigDecimal(v.toString()));
		}
		return parse(v.toString());
	}

	public static Amount of(double v) {
		return new Amount(BigDecimal.valueOf(v));
	}
}
