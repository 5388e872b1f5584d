/*
 * Splits one planned DiscountChange among the units of a match by originUuid, then gathers the
 * units' non-empty changes into a map keyed by line index. merge must run before groupChanges,
 * since groupChanges reads the change each unit was given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** Hands the parts of a planned change to the units they concern, and groups them by line. */
public class DiscountMerger {

    /**
     * Each unit gets the part of the change that comes from its line; an update to zero becomes a
     * removal, and new lines are numbered after the context's lines. Without split items no line
     * changes.
     */
    public static void merge(ArrayList<DiscountUnit> matching, DiscountMergeContext context, DiscountChange change) {
        // Added lines get indexes from lineCount upward across all units, so with 5 lines the
        // first addition becomes 5 and the next 6.
        int next = context.lineCount;
        for (DiscountUnit unit : matching) {
            // Every unit first gets a fresh, empty change, so a change from an earlier merge is
            // always dropped.
            unit.change = new DiscountChange();
            // In any mode other than VDPR_STANDARD_WITH_SPLIT_ITEMS the unit keeps its empty
            // change, and groupChanges then leaves it out.
            if (context.settings != SplitMode.VDPR_STANDARD_WITH_SPLIT_ITEMS) {
                continue;
            }
            for (DiscountItemChange item : change.updates) {
                // An update to a zero quantity goes to removals, so a line going from 3 to 0 is
                // removed rather than kept at 0.
                if (item.originUuid.equals(unit.uuid)) {
                    (item.value.isZero() ? unit.change.removals : unit.change.updates).add(item);
                }
            }
            for (DiscountItemChange item : change.removals) {
                if (item.originUuid.equals(unit.uuid)) {
                    unit.change.removals.add(item);
                }
            }
            for (DiscountItemChange item : change.additions) {
                if (item.originUuid.equals(unit.uuid)) {
                    // The item is renumbered in place, so the same object in the input change
                    // carries the new index too.
                    item.index = next++;
                    unit.change.additions.add(item);
                }
            }
        }
    }

    /** The non-empty changes by the index of their line. */
    public static HashMap<Integer, DiscountChange> groupChanges(ArrayList<DiscountUnit> matching) {
        HashMap<Integer, DiscountChange> changes = new HashMap<Integer, DiscountChange>();
        for (DiscountUnit unit : matching) {
            // A unit that merge never visited has a null change and is skipped.
            if (unit.change != null && !unit.change.isEmpty()) {
                // Units sharing an index keep only the last one's change.
                changes.put(unit.index, unit.change);
            }
        }
        return changes;
    }
}
