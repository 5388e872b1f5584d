package unnamed;

/** Shell: SaleItem2's issue owns this type; ReceiptManager's issue adds the members it calls. */
public interface SaleItem {
}
