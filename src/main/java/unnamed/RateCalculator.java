/*
 * Two inverse helpers for a line under a rate discount: one finds the quantity behind a fixed
 * final price, the other the value of a given quantity.
 */
package unnamed;

import java.util.ArrayList;

/** Line arithmetic under a rate discount, after what the line's promotions take off. */
public class RateCalculator {

	private static final Money HUNDRED = MoneyConstants.of(100);

	/** The quantity whose value at this unit value, less promotions and rate, is finalPrice. */
	public static Money calc(Money rate, Money unitValue, Money finalPrice, Precision precision, ArrayList<Promotion> promotions) {
		// Example: final price 90, rate 10, one promotion of 5 and unit value 10.5. 90·100/90
		// gives 100, plus 5 gives 105, and 105/10.5 gives 10 before precision rounds it.
		Money gross = finalPrice.multiply(HUNDRED).divide(HUNDRED.subtract(rate), 4);
		for (Promotion promotion : promotions)
			gross = gross.add(promotion.getValue());
		return precision.round(gross.divide(unitValue, 4));
	}

	/** The value of quantity at this unit value, less the loyalty amount and the rate. */
	public static Discount calc(Money rate, Money unitValue, Money loyaltyAmount, Money quantity, ArrayList<Promotion> promotions) {
		Money value = unitValue.multiply(quantity).subtract(loyaltyAmount);
		// Example: unit value 10, quantity 3, loyalty amount 5 and rate 20. 30 less 5 is 25, and
		// 25·80/100 is 20.
		return DiscountFactory.create(ValueType.VALUE, value.multiply(HUNDRED.subtract(rate)).divide(HUNDRED, 2));
	}
}
