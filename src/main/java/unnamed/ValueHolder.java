/*
 * Implementers supply only getKind and getValue. getType and getAmount forward to them, which
 * compiles because Money is an Amount.
 */
package unnamed;

/** A discount as the calculators read it (Discount is one): getType and getAmount. */
public interface ValueHolder {

    ValueType getKind();

    Money getValue();

    default ValueType getType() {
        return getKind();
    }

    default Amount getAmount() {
        return getValue();
    }
}
