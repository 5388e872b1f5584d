/*
 * An immutable holder whose values are set once in the constructor; it keeps no calculation mode,
 * so how rate is read depends on the rule that uses it; for example, rate 10 is 10 percent in mode
 * 0 but 10 off per unit in mode 1.
 */
package unnamed;

/**
 * The product of a rule item and the item's figures: unitValue is how many units count as one
 * unit of the requirement; rate is a percent in calculation mode 0, the value off per unit in
 * mode 1 and the price left per unit in mode 2.
 */
public class RuleProduct {

    private final String code;
    private final Amount unitValue;
    private final Amount rate;

    public RuleProduct(String code, Amount unitValue, Amount rate) {
        this.code = code;
        this.unitValue = unitValue;
        this.rate = rate;
    }

    public String getCode() {
        return code;
    }

    public Amount getUnitValue() {
        return unitValue;
    }

    public Amount getRate() {
        return rate;
    }
}
