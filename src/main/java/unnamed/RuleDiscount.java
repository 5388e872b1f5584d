/*
 * An immutable holder of one rule value, kept as text and never parsed here.
 */
package unnamed;

/** A numbered value of a rule, as text (number 9 caps the applications). */
public class RuleDiscount {

    private final String value;

    public RuleDiscount(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
