/*
 * Holds a discount kind and a Money value that never change, read through the ValueHolder getters;
 * DiscountFactory creates them.
 */
package unnamed;

/** A discount: its kind (none, rate in percent, value) and its value. */
public class Discount implements ValueHolder {

	private final ValueType kind;
	private final Money value;

	Discount(ValueType kind, Money value) {
		this.kind = kind;
		this.value = value;
	}

	public ValueType getKind() {
		return kind;
	}

	public Money getValue() {
		return value;
	}
}
