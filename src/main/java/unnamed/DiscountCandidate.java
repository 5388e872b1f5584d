package unnamed;

/** A line's share of a group value: amount is the share, adjustment the unit price it was set on. */
public class DiscountCandidate {

    private final int index;
    private final Amount amount;
    private final Amount adjustment;

    public DiscountCandidate(int index, Amount amount, Amount adjustment) {
        this.index = index;
        this.amount = amount;
        this.adjustment = adjustment;
    }

    public int getIndex() {
        return index;
    }

    public Amount getAmount() {
        return amount;
    }

    public Amount getAdjustment() {
        return adjustment;
    }
}
