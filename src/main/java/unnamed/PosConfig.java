/*
 * Each getter reads its key from the configuration again on every call instead of caching it; only
 * the printer settings object is made once, in the constructor.
 */
package unnamed;

/** The [POS] section of pcpos7.conf and the POS printer's settings. */
public class PosConfig {

    private final ScreenConfig config;
    private final PrinterConfig printerConfig;

    PosConfig(ScreenConfig config) {
        this.config = config;
        this.printerConfig = new PrinterConfig(config);
    }

    public PrinterConfig getPrinterConfig() {
        return printerConfig;
    }

    int getStationId() {
        // Defaults to station 1 when the key is missing.
        return config.readInt("POS", "Id", 1);
    }

    /** A coupon worth more than the amount due may give change. */
    boolean isCouponChangeAllowed() {
        // Only the value 1 turns this on; any other value, or a missing key, means off.
        return config.readInt("POS", "CouponChange", 0) == 1;
    }

    /** The highest receipt value the POS takes; 0 sets no limit. */
    Amount getMaxReceiptValue() {
        // The default "0" means that a missing key sets no limit.
        return AmountParser.parse(config.readString("POS", "MaxReceiptValue", "0"));
    }

    boolean isConfirmationRequired() {
        return config.readInt("POS", "ConfirmSave", 0) == 1;
    }

    String getOperator() {
        // A missing key gives an empty operator name, not null.
        return config.readString("POS", "Operator", "");
    }
}
