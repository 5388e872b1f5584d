/*
 * Three lists that DiscountMerger fills for each unit; isEmpty is true only when all three are
 * empty, and groupChanges leaves such changes out.
 */
package unnamed;

import java.util.ArrayList;

/** A planned change of context lines: new quantities, lines removed and lines split off. */
public class DiscountChange {

    /**
     * Final refers to the lists, which stay mutable.
     */
    final ArrayList<DiscountItemChange> updates = new ArrayList<DiscountItemChange>();
    final ArrayList<DiscountItemChange> removals = new ArrayList<DiscountItemChange>();
    final ArrayList<DiscountItemChange> additions = new ArrayList<DiscountItemChange>();

    boolean isEmpty() {
        return updates.isEmpty() && removals.isEmpty() && additions.isEmpty();
    }
}
