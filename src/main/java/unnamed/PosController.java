/*
 * Answers the sale's questions from the POS configuration and from the registered card services.
 */
package unnamed;

/** The POS's rules for a sale: card payment on or off, the receipt value limit, save confirmation. */
public class PosController {

    private final PosConfig config;
    private final CardPaymentManager cardPayments;

    PosController(PosConfig config, CardPaymentManager cardPayments) {
        this.config = config;
        this.cardPayments = cardPayments;
    }

    public boolean isCardPaymentEnabled() {
        // Card payment counts as enabled when at least one card service is registered.
        return cardPayments.getRegisteredServices().length > 0;
    }

    /** 0 when the value is within the POS's limit, 1 above it. */
    public int checkAmount(Money money) {
        Amount max = config.getMaxReceiptValue();
        // A zero limit means no limit. Otherwise a value equal to the limit still passes; for
        // example, a limit of 500 gives 0 for 500 and 1 for 500.01.
        return max.isZero() || money.compareTo(max) <= 0 ? 0 : 1;
    }

    public boolean isConfirmationRequired() {
        return config.isConfirmationRequired();
    }
}
