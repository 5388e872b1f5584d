/*
 * Holds one line reference in a discount group or trigger list: line index, value, limit, unit
 * rate and UUID. The five-argument constructor takes the limit before the unit rate. Index, value
 * and limit are reassigned as lines are split and re-indexed.
 */
package unnamed;

import java.util.UUID;

public class DiscountItem {

    private int index = 0;
    private Amount value = AmountParser.ZERO;
    private Amount limit = AmountParser.ZERO;
    private Amount unitRate = AmountParser.ZERO;
    private UUID uuid;

    public DiscountItem(int index, Amount value, UUID uuid, Amount limit, Amount unitRate) {
        this(index, value, uuid);
        this.limit = limit;
        this.unitRate = unitRate;
    }

    public DiscountItem(int index, Amount value, UUID uuid) {
        this.index = index;
        this.value = value;
        this.uuid = uuid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Amount getValue() {
        return value;
    }

    public void setValue(Amount value) {
        this.value = value;
    }

    public void setLimit(Amount amount) {
        limit = amount;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Amount getLimit() {
        return limit;
    }

    public Amount getUnitRate() {
        return unitRate;
    }
}
