/*
 * Holds what a save path reads besides the document, unchanged after construction. The document
 * type is reached only through getState, which wraps docType.
 */
package unnamed;

/**
 * What a save path needs besides the document: the shop (warehouse) it is saved in, the type of
 * the document, the user, the log, whether the saver opens and ends the transaction itself, and
 * the customer whose price level applies.
 */
public class DocumentContext {

    private final int shopId;
    private final DocumentState state;
    /**
     * May be null, since it is an Integer.
     */
    private final Integer userId;
    private final CardPaymentLog log;
    /**
     * When false, the surrounding code owns the transaction and the saver must not commit or roll
     * back.
     */
    private final boolean ownTransaction;
    private final int customerPriceMode;
    /**
     * May be null; it is read together with customerPriceMode.
     */
    private final Integer customerId;

    public DocumentContext(int shopId, int docType, Integer userId, CardPaymentLog log, boolean ownTransaction, int customerPriceMode, Integer customerId) {
        this.shopId = shopId;
        // The state starts from docType with a null second argument, and no getter returns docType
        // directly.
        this.state = new DocumentState(docType, null);
        this.userId = userId;
        this.log = log;
        this.ownTransaction = ownTransaction;
        this.customerPriceMode = customerPriceMode;
        this.customerId = customerId;
    }

    /** The shop (warehouse, MagId) that documents are saved in. */
    public int getShopId() {
        return shopId;
    }

    /** The kind of document saved; getType() is its type code (TypDok). */
    public DocumentState getState() {
        return state;
    }

    /** The user saving (UzId) when the document names no operator. */
    public Integer getUserId() {
        return userId;
    }

    public CardPaymentLog getLog() {
        return log;
    }

    /** True when the saver begins, commits and rolls back the transaction itself. */
    public boolean isOwnTransaction() {
        return ownTransaction;
    }

    /** 1 when the customer's own price level applies. */
    public int getCustomerPriceMode() {
        return customerPriceMode;
    }

    /** The customer (KontrId) whose price level applies. */
    public Integer getCustomerId() {
        return customerId;
    }
}
