/*
 * An immutable result holder. The constructor stores the three parts as given, so amount or
 * message may be null if the caller passed null.
 */
package unnamed;

/** PC-Loyalty's answer to a coupon: accepted with the amount it pays, or refused with a message. */
public class CouponValidation {

    private final boolean accepted;
    private final Amount amount;
    private final String message;

    public CouponValidation(boolean accepted, Amount amount, String message) {
        this.accepted = accepted;
        this.amount = amount;
        this.message = message;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }
}
