/*
 * An immutable value for one coupon payment. It ties the code and amount to the form that received
 * the amount, and reads the service name from that form's definition.
 */
package unnamed;

/** One coupon paid on a receipt: its code and amount on a coupon payment form. */
public class CouponPayment {

    final PaymentForm form;
    final String code;
    private final Amount amount;

    CouponPayment(PaymentForm form, String code, Amount amount) {
        this.form = form;
        this.code = code;
        this.amount = amount;
    }

    /** A coupon payment carries its own details. */
    public CouponPayment getDetails() {
        return this;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getServiceName() {
        return form.getDefinition().getServiceName();
    }
}
