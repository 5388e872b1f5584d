/*
 * Creates a LoyaltyService only when enabled; otherwise getService returns null, so isAvailable
 * tells whether a service exists.
 */
package unnamed;

/** The POS's PC-Loyalty module: available when [PCLoyalty] Enabled=1. */
public class LoyaltyModule {

    private final LoyaltyService service;

    LoyaltyModule(boolean enabled) {
        service = enabled ? new LoyaltyService() : null;
    }

    public boolean isAvailable() {
        return service != null;
    }

    public LoyaltyService getService() {
        return service;
    }
}
