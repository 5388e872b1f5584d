/*
 * Mutable view of one context line, read at construction; DiscountMerger matches it by uuid and
 * sets its change.
 */
package unnamed;

import java.util.UUID;

/** A context line taking part in a group, with its price, value and the change planned for it. */
public class DiscountUnit {

    int index;
    UUID uuid;
    Amount value;
    Amount price;
    DiscountChange change;

    /** discounted: the value after the line's discounts, else quantity times price. */
    public DiscountUnit(ConfigContext context, boolean discounted, int index) {
        this.index = index;
        this.uuid = context.getItemUuid(index);
        this.price = context.getPrice(index);
        // Without discounts the value is quantity times price rounded to 2 places, so 3 × 1.25
        // gives 3.75.
        this.value = discounted ? context.getUnitTotal(index) : context.getQuantity(index).multiply(context.getPrice(index)).round(2);
    }
}
