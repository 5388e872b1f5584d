/*
 * Wraps the config read from pcpos7.conf. The POS part is parsed once into a PosConfig at
 * construction, and other keys are read on each call.
 */
package unnamed;

/**
 * The self-checkout's settings in pcpos7.conf: [Database] Url, User, Password; [POS] Id,
 * SaleOption, ConfirmSave, MaxReceiptValue, CouponChange, Operator; [Application] CardPayment;
 * [PCLoyalty] Enabled; [Printer] Cpi, Font, File.
 */
public class AppSettings {

    final ScreenConfig config;
    private final PosConfig posConfig;

    AppSettings(ScreenConfig config) {
        this.config = config;
        this.posConfig = new PosConfig(config);
    }

    public PosConfig getPosConfig() {
        return posConfig;
    }

    /** Whether products that take no discount may still be discounted on the receipt. */
    public boolean isSaleOptionEnabled() {
        // Only the value 1 enables it; a missing key reads as 0.
        return config.readInt("POS", "SaleOption", 0) == 1;
    }

    String get(String section, String key, String def) {
        return config.readString(section, key, def);
    }
}
