/*
 * The three kinds a PaymentFormDef can have.
 */
package unnamed;

/** The kind of a payment form. */
public enum PaymentKind {
    CASH, CARD, COUPON
}
