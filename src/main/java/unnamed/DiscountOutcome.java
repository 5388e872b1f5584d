/*
 * Summary of one rule's effect, built by DiscountRecord.create, that never changes after
 * construction. priceDiff totals the lines' decrease, and records holds one DiscountAllocCtrl per
 * line. applications and pointsCap are plain int counts, alongside the Amount fields.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What one rule did to the lines: the total decrease of their value, the sum of its value groups
 * (cap), its application count (amount), a points rule's decrease and a record per line.
 */
public class DiscountOutcome {

    final PromotionRule rule;
    final Amount priceDiff;
    final Amount cap;
    final Amount amount;
    final Amount decrease;
    final DiscountRuleType ruleType;
    final ArrayList<DiscountAllocCtrl> records;
    final int applications;
    final int pointsCap;

    DiscountOutcome(PromotionRule rule, Amount priceDiff, Amount cap, Amount amount, Amount decrease, DiscountRuleType ruleType, ArrayList<DiscountAllocCtrl> records, int applications, int pointsCap) {
        this.rule = rule;
        this.priceDiff = priceDiff;
        this.cap = cap;
        this.amount = amount;
        this.decrease = decrease;
        this.ruleType = ruleType;
        this.records = records;
        this.applications = applications;
        this.pointsCap = pointsCap;
    }
}
