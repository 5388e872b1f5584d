/*
 * Wraps the Sklep row found by shop number and reads its columns on demand.
 */
package unnamed;

/** One shop's settings: its warehouse and whether it takes automatic price changes. */
public class ShopSettings {

    private final Struct row;

    ShopSettings(Struct row) {
        this.row = row;
    }

    /** The shop of this number, or null. */
    public static ShopSettings load(SqlConnection conn, Integer shopNumber, boolean activeOnly, boolean close) throws DocumentException {
        Struct row = ShopRepository.findByNumber(shopNumber, conn, close);
        // With activeOnly, an Aktywny column that is null or anything but 1 gives null, the same
        // as a missing shop.
        return row == null || (activeOnly && !Integer.valueOf(1).equals(row.getInt("Aktywny"))) ? null : new ShopSettings(row);
    }

    /** The shop's warehouse (MagId). */
    public int getWarehouseId() {
        return row.getInt("MagId");
    }

    /** True when the shop takes automatic price changes (Przeceny = 1). */
    public boolean takesPriceChanges() {
        // A null column counts as no.
        return Integer.valueOf(1).equals(row.getInt("Przeceny"));
    }
}
