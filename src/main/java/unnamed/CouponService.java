/*
 * An immutable named service; the registry matches payment form definitions against this name.
 */
package unnamed;

/**
 * A coupon payment service of the POS: "Spoof", whose coupons the assistant values by hand, or
 * PC-Loyalty's "PCLCouponsPmtService".
 */
public class CouponService {

    private final String name;

    CouponService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
