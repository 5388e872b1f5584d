package unnamed;

/** The sale that owns a line. */
public interface SaleParent {
}
