/*
 * Copies the int transaction id once at construction; later changes to the sale are not seen.
 */
package unnamed;

/** A sale as PC-Loyalty knows it: by its transaction. */
public class LoyaltySale {

    private final int transactionId;

    public LoyaltySale(SaleDocument sale) {
        transactionId = sale.getTransactionId();
    }

    public int getTransactionId() {
        return transactionId;
    }
}
