/*
 * Two overloaded public create methods pass their arguments unchanged to the package-private
 * DiscountAllocCtrl and DiscountOutcome constructors, so code outside the package can build these
 * records only through them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.UUID;

/** Makes the records of a rule's outcome: one per line and one for the rule. */
public class DiscountRecord {

    public static DiscountAllocCtrl create(int index, UUID uuid, DiscountSource source, ValueType type, Amount priceDiff, Amount value, Amount itemValue, Amount limit) {
        return new DiscountAllocCtrl(index, uuid, source, type, priceDiff, value, itemValue, limit);
    }

    public static DiscountOutcome create(PromotionRule rule, Amount priceDiff, Amount cap, Amount amount, Amount decrease, DiscountRuleType ruleType, ArrayList<DiscountAllocCtrl> records, int applications, int pointsCap) {
        return new DiscountOutcome(rule, priceDiff, cap, amount, decrease, ruleType, records, applications, pointsCap);
    }
}
