/*
 * A plain enum; ReceiptState carries one in its report for the front end.
 */
package unnamed;

/** Where a self-checkout receipt stands: none open, open, in payment, saved, or given up. */
public enum ReceiptStatus {
    IDLE, OPEN, PAYMENT, COMPLETED, ERROR
}
