package unnamed;

/** Where a line's receipt comes from. */
public interface ReceiptSource {
}
