/*
 * Origins recorded in the source field of DiscountAllocCtrl.
 */
package unnamed;

/** Where a discount on a line comes from. */
public enum DiscountSource {
	DISCOUNT, TRIGGER, NOT_DEFINED
}
