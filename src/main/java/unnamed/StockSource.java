package unnamed;

/** Where a line's stock comes from. */
public interface StockSource {
}
