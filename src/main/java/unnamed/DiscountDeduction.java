/*
 * Tracks in one static total, shared by all callers, what a group's candidates have taken:
 * calculate offers each the lesser of its value and what is left of the rule's amount, apply books
 * it, and reset must run before the next group.
 */
package unnamed;

/**
 * The price decrease that a points rule buys, spread over the candidates of one group: the rule's
 * amount is the group's budget and each candidate takes at most its own value. reset starts the
 * next group.
 */
public class DiscountDeduction {

    private static Amount used = AmountParser.ZERO;

    public static Amount calculate(PromotionRule rule, Amount value) {
        // Example: a rule amount of 10 with 7 used leaves 3, so a value of 5 gives 3.00 and a
        // value of 2 gives 2.00.
        Amount left = rule.getAmount().subtract(used);
        if (left.isNegative()) {
            left = AmountParser.ZERO;
        }
        return (value.compareTo(left) < 0 ? value : left).round(2);
    }

    public static void apply(ConfigContext context, DiscountCandidate candidate, Amount value, Amount deduction) {
        Amount part = deduction.compareTo(value) > 0 ? value : deduction;
        used = used.add(part);
        context.addDeduction(candidate.getIndex(), part);
    }

    public static void reset() {
        used = AmountParser.ZERO;
    }
}
