/*
 * Holds the share of a group value for the line at index, and never changes.
 */
package unnamed;

/** A line's share of a group value: amount is the share, price the unit price it was set on. */
public class DiscountCandidate {

    private final int index;
    private final Amount amount;
    private final Amount price;

    /**
     * DiscountDeduction.apply takes only the index from a candidate, to book its deduction on that
     * line.
     */
    public DiscountCandidate(int index, Amount amount, Amount price) {
        this.index = index;
        this.amount = amount;
        this.price = price;
    }

    public int getIndex() {
        return index;
    }

    public Amount getAmount() {
        return amount;
    }

    public Amount getPrice() {
        return price;
    }
}
