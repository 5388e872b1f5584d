/*
 * Two forms over the DiscountLine constructor.
 */
package unnamed;

/** Makes discount lines; the form with a category carries a points rule's deduction. */
public class DiscountLineFactory {

    public static DiscountLine create(int sourceId, int category, Amount amount, ValueHolder value, String name, LineType type, DiscountRuleType ruleType, Amount deduction) {
        return new DiscountLine(sourceId, category, amount, value, name, type, ruleType, deduction);
    }

    /**
     * This shorter form sets category to 0 and deduction to zero, so it suits rules that take no
     * points deduction.
     */
    public static DiscountLine create(int sourceId, Amount amount, ValueHolder value, String name, LineType type, DiscountRuleType ruleType) {
        return new DiscountLine(sourceId, 0, amount, value, name, type, ruleType, AmountParser.ZERO);
    }
}
