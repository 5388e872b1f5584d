/*
 * Sums allocated amounts per line index.
 */
package unnamed;

import java.util.HashMap;

/** The lines that a rule has already used in one calculation; later rules leave them alone. */
public class DiscountContext {

    private final HashMap<Integer, Amount> allocations = new HashMap<Integer, Amount>();

    public void addAllocation(int index, Amount amount) {
        Amount used = allocations.get(index);
        // A repeated index adds to its stored amount instead of replacing it.
        allocations.put(index, used == null ? amount : used.add(amount));
    }

    public boolean isAllocated(int index) {
        // Only presence is checked, so a line counts as used even if its summed amount is zero.
        return allocations.containsKey(index);
    }
}
