/*
 * ShopRepository.getWarehouseId turns ACTIVE into an extra Aktywny = 1 condition.
 */
package unnamed;

/** Which shops a lookup by number accepts. */
public enum ShopFlags {
    ACTIVE;

    /** The shops a document may be saved to: the active ones. */
    public static ShopFlags forDocuments() {
        return ACTIVE;
    }
}
