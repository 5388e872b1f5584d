/*
 * Four fixed product kinds; callers compare or switch on these constants.
 */
package unnamed;

/** The kind of a product (column Product.ItemType). */
public enum ItemType {
	GOODS, SERVICE, PREPAID, GASTROSET
}
