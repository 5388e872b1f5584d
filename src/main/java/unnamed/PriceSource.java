package unnamed;

/** Where a line's price comes from. */
public interface PriceSource {
}
