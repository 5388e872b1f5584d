package unnamed;

/** Follows the changes of a sale. */
public interface SaleListener {
}
