package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the PC-Loyalty service (a server of another product): it knows the coupons issued
 * to it and checks a code against them. A validated coupon is held by the sale that redeems it
 * until that sale releases its coupons; a saved sale keeps it, so it is spent.
 */
public class LoyaltyService {

    private final Map<String, Amount> coupons = new HashMap<>();
    private final Map<String, Integer> held = new HashMap<>();

    /** Gives the service a coupon it will accept once. */
    public synchronized void issueCoupon(String code, Amount value) {
        coupons.put(code, value);
    }

    public LoyaltyCustomer getCustomerContext(LoyaltyCustomer customer) {
        return customer;
    }

    public synchronized CouponValidation validateCoupon(LoyaltySale sale, LoyaltyCustomer customer, LoyaltyCoupon coupon) {
        Amount value = coupons.get(coupon.getCode());
        if (value == null) {
            return new CouponValidation(false, null, "Nieznany kod bonu " + coupon.getCode() + ".");
        }
        if (held.containsKey(coupon.getCode())) {
            return new CouponValidation(false, null, "Bon " + coupon.getCode() + " został już wykorzystany.");
        }
        held.put(coupon.getCode(), sale.getTransactionId());
        return new CouponValidation(true, value, "");
    }

    public synchronized void releaseCoupons(LoyaltySale sale, LoyaltyCustomer customer) {
        held.values().removeIf(id -> id == sale.getTransactionId());
    }
}
