/*
 * The three kinds a loyalty discount can take.
 */
package unnamed;

/** The kind of a loyalty discount: none, a rate in percent or a value. */
public enum DiscountType {
    NONE, RATE, VALUE
}
