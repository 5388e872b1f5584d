/*
 * Per-line record of one rule's effect, built through DiscountRecord.create and gathered into a
 * DiscountOutcome's records list; index and uuid name the context line, source tells whether the
 * line was discounted or triggered the rule, and type tells whether value is a value or a percent.
 */
package unnamed;

import java.util.UUID;

/**
 * What a rule did to one line: priceDiff is what the line's value went down by, value the
 * discount's figure (a value or a percent), itemValue the quantity the rule used, limit the
 * item's limit.
 */
public class DiscountAllocCtrl {

    final int index;
    final UUID uuid;
    final DiscountSource source;
    final ValueType type;
    final Amount priceDiff;
    final Amount value;
    final Amount itemValue;
    /**
     * All fields are final and set only by the constructor.
     */
    final Amount limit;

    DiscountAllocCtrl(int index, UUID uuid, DiscountSource source, ValueType type, Amount priceDiff, Amount value, Amount itemValue, Amount limit) {
        this.index = index;
        this.uuid = uuid;
        this.source = source;
        this.type = type;
        this.priceDiff = priceDiff;
        this.value = value;
        this.itemValue = itemValue;
        this.limit = limit;
    }
}
