/*
 * SaleDocument implements this interface; open must come first because it creates the items, the
 * payments and the database row that the other methods use, and finish or cancel ends the sale.
 */
package unnamed;

/** A receipt being sold at the self-checkout, from open to saved or cancelled. */
public interface Sale {

    void open() throws SaleException, DocumentException;

    SaleItems getItems();

    int getReceiptNumber();

    int getTransactionId();

    SaleDocument getDocument();

    Amount getTotalValue();

    Amount getTotalQuantity();

    PaymentSet getPayments();

    void beginPayment();

    /**
     * In SaleDocument this returns before the receipt is written, and the task reports the
     * outcome.
     */
    void save(ReceiptSaveTask task, LoyaltyPrompts prompts, DocumentType type) throws SaleException;

    void finish() throws DocumentException;

    /** record keeps the cancelled receipt in the database; otherwise it is deleted. */
    void cancel(boolean record, String reason) throws DocumentException;

    boolean isClosed();

    void close();

    LoyaltyCustomer getLoyaltyCustomer();

    String getOperator();
}
