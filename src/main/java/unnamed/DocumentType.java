/*
 * A single constant, so a sale is always saved as a receipt.
 */
package unnamed;

/** The kind of document a sale is saved as. */
public enum DocumentType {
    RECEIPT
}
