/*
 * Two outcomes only: a lookup either found its product or did not.
 */
package unnamed;

/** The outcome of a product lookup. */
public enum LookupResult {
    PRODUCT_FOUND, PRODUCT_NOT_FOUND
}
