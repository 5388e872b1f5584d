/*
 * Creates a Discount from a kind and a Money value.
 */
package unnamed;

/** Makes discounts. */
public class DiscountFactory {

	public static Discount create(ValueType kind, Money value) {
		return new Discount(kind, value);
	}
}
