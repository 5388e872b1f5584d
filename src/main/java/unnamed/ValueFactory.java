/*
 * Turns an Amount into Money through its BigDecimal and lets DiscountFactory build the discount.
 */
package unnamed;

/** Makes the discounts of the calculators. */
public class ValueFactory {

    public static ValueHolder create(ValueType type, Amount amount) {
        return DiscountFactory.create(type, new Money(amount.toBigDecimal()));
    }
}
