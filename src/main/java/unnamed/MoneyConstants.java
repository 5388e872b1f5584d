/*
 * of calls Money's protected constructor, which is reachable here because both classes share a
 * package.
 */
package unnamed;

import java.math.BigDecimal;

/** Constants and the integer factory of Money as a decimal. */
public class MoneyConstants {

	public static final Money ZERO = of(0);
	public static final Money ONE = of(1);

	public static Money of(int v) {
		return new Money(BigDecimal.valueOf(v));
	}
}
