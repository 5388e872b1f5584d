/*
 * An immutable rule item: a code, a type number and its product, all set once in the constructor
 * and exposed only through getters.
 */
package unnamed;

/** An item of a rule. type 0 is a condition only, 1 a gift only, 2 both. */
public class RuleItem {

    private final String code;
    private final int type;
    private final RuleProduct product;

    public RuleItem(String code, int type, RuleProduct product) {
        this.code = code;
        this.type = type;
        this.product = product;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public RuleProduct getProduct() {
        return product;
    }
}
