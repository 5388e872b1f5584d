/*
 * Wraps a scanned code in a result holding a coupon.
 */
package unnamed;

/** Reads a scanned PC-Loyalty coupon: the code, without the spaces a scanner may add around it. */
public class CouponReader {

    public Result read(String code, LoyaltyCustomer customer) {
        // The customer is not consulted; a null code throws NullPointerException at trim.
        return new Result(new LoyaltyCoupon(code.trim()));
    }

    public static class Result {

        private final LoyaltyCoupon coupon;

        Result(LoyaltyCoupon coupon) {
            this.coupon = coupon;
        }

        public LoyaltyCoupon getCoupon() {
            return coupon;
        }
    }
}
