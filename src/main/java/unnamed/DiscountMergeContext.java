/*
 * Carries the split mode and the context's line count that DiscountMerger.merge reads; lineCount
 * is the first index given to added lines.
 */
package unnamed;

import java.util.ArrayList;

/** What a merge needs: whether lines may be split and how many lines the context has. */
public class DiscountMergeContext {

    final SplitMode settings;
    final int lineCount;

    /** units are the units being merged, as merge gets them. */
    public DiscountMergeContext(SplitMode settings, ArrayList<DiscountUnit> units, int lineCount) {
        this.settings = settings;
        this.lineCount = lineCount;
    }
}
