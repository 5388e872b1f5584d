/*
 * Declares the two split modes and no behaviour; callers choose between them by constant.
 */
package unnamed;

/** How a discount value is spread over the lines of a receipt. */
public enum SplitMode {
	VDPR_STANDARD, VDPR_STANDARD_WITH_SPLIT_ITEMS
}
