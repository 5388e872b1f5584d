/*
 * Builds its service list once, in the constructor, depending on whether the loyalty module is
 * available.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The coupon services of the POS: Spoof always, PC-Loyalty's when its module is available. */
public class CouponServiceRegistry {

    private final List<CouponService> services = new ArrayList<>();

    CouponServiceRegistry(LoyaltyModule loyalty) {
        services.add(new CouponService("Spoof"));
        if (loyalty.isAvailable()) {
            services.add(new CouponService("PCLCouponsPmtService"));
        }
    }

    public CouponService[] getServices() {
        // Returns a new array on each call, so callers cannot change the registry's list.
        return services.toArray(new CouponService[0]);
    }

    boolean contains(String name) {
        return services.stream().anyMatch(s -> s.getName().equals(name));
    }
}
