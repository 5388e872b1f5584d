/*
 * Two audit categories: a product sale and an additional sale.
 */
package unnamed;

/** The kinds of audit events. */
public enum EventType {
	PRODUCT_SALE, ADDITIONAL_SALE
}
