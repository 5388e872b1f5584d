package unnamed;

/** Shell: SaleItem2's issue owns this type; ReceiptManager's issue adds its DTO members. */
public class ReceiptState {
}
