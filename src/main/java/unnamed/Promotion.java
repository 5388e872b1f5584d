/*
 * Holds, in final fields, a rule id and the money the rule takes off; ReceiptLine.getLoyaltyAmount
 * sums these values over a line.
 */
package unnamed;

/** A promotion given on a line: the rule's id and what it takes off the line's value. */
public class Promotion {

	private final Integer id;
	private final Money value;

	public Promotion(Integer id, Money value) {
		this.id = id;
		this.value = value;
	}

	public Integer getId() {
		return id;
	}

	public Money getValue() {
		return value;
	}
}
