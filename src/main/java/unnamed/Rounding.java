/*
 * DOWN drops digits toward zero: 1.239 and -1.239 at two places give 1.23 and -1.23.
 */
package unnamed;

import java.math.RoundingMode;

/** Rounding of Money.setScale. */
public enum Rounding {
	DOWN(RoundingMode.DOWN);

	final RoundingMode mode;

	Rounding(RoundingMode mode) {
		this.mode = mode;
	}
}
