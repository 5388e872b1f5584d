/*
 * Discount that a rule puts on a context line, made by DiscountLineFactory; deduction carries a
 * points rule's price decrease and is zero for lines made without a category.
 */
package unnamed;

/** A discount put on a context line by a rule: its value (a rate or a value) and where it comes from. */
public class DiscountLine {

    final int sourceId;
    final int category;
    final Amount amount;
    /**
     * Either a rate or a value, read through ValueHolder; getValue is its only accessor, and the
     * other fields are read within the package.
     */
    final ValueHolder value;
    final String name;
    final LineType type;
    final DiscountRuleType ruleType;
    final Amount deduction;

    DiscountLine(int sourceId, int category, Amount amount, ValueHolder value, String name, LineType type, DiscountRuleType ruleType, Amount deduction) {
        this.sourceId = sourceId;
        this.category = category;
        this.amount = amount;
        this.value = value;
        this.name = name;
        this.type = type;
        this.ruleType = ruleType;
        this.deduction = deduction;
    }

    public ValueHolder getValue() {
        return value;
    }
}
