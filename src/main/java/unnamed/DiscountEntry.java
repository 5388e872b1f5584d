package unnamed;

/** A discount that a loyalty rule records on a line. */
public class DiscountEntry {
}
