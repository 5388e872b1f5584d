/*
 * Immutable wrapper of a coupon code; only this package can create one.
 */
package unnamed;

/** A PC-Loyalty coupon as read from its code. */
public class LoyaltyCoupon {

    private final String code;

    LoyaltyCoupon(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
