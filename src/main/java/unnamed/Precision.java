/*
 * Checks a quantity against a fixed number of decimals and rounds it to that number.
 */
package unnamed;

import java.math.RoundingMode;

/** The number of decimals a product's quantity may have. */
public class Precision {

	private final int scale;

	Precision(int scale) {
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}

	public boolean isPrecisionOk(Money quantity) {
		// Trailing zeros are stripped first, so 2.500 passes a scale of 1 while 2.55 does not.
		return quantity.toBigDecimal().stripTrailingZeros().scale() <= scale;
	}

	public Money round(Money quantity) {
		// Rounds half up; for example, 2.55 at scale 1 gives 2.6.
		return new Money(quantity.toBigDecimal().setScale(scale, RoundingMode.HALF_UP));
	}
}
