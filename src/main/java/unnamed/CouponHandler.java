/*
 * Tracks the coupons paid on one receipt and keeps their payment forms' amounts in step with that
 * list. add checks the form's service and the code, then raises the form's amount, commits it and
 * records the payment. remove reverses this, but only for a payment still in the list. clear just
 * empties the list and leaves the form amounts as they are.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The coupons paid on one receipt. Adding one puts its amount on its payment form and removing it
 * takes the amount off again; a code is taken once, and only by a registered coupon service.
 */
public class CouponHandler {

    private static final Logger log = Logger.getLogger("pcpos7.coupons");

    private final CouponServiceRegistry registry;
    private final int receiptNumber;
    private final List<CouponPayment> payments = new ArrayList<>();

    public CouponHandler(CouponServiceRegistry registry, int receiptNumber) {
        this.registry = registry;
        this.receiptNumber = receiptNumber;
    }

    /** description null stands for the code. */
    public CouponPayment add(String description, PaymentForm form, String code, Amount amount, String operator)
            throws PaymentException {
        String service = form.getDefinition().getServiceName();
        // Checked first, so an unknown service fails before the duplicate check and before any
        // form is changed.
        if (!registry.contains(service)) {
            throw new PaymentException("Brak serwisu bonów " + service + ".", false);
        }
        for (CouponPayment p : payments) {
            // Codes are compared exactly, so case and spaces count.
            if (p.code.equals(code)) {
                throw new PaymentException("Bon " + code + " jest już na paragonie.", false);
            }
        }
        CouponPayment payment = new CouponPayment(form, code, amount);
        // If setAmount or commit throws, the payment is never added to the list.
        form.setAmount(form.getAmount().add(amount));
        form.commit();
        payments.add(payment);
        log.log(Level.INFO, "Paragon " + receiptNumber + ": bon " + (description == null ? code : description) + " na "
                + amount + ", operator " + operator);
        return payment;
    }

    public void remove(CouponPayment payment) {
        if (payments.remove(payment)) {
            // Uses the coupon's own amount, so the form returns to what it held before this coupon
            // was added, provided nothing else changed it in between.
            payment.form.setAmount(payment.form.getAmount().subtract(payment.getAmount()));
            payment.form.commit();
        }
    }

    /** A copy, so the caller may remove while it walks it. */
    public List<CouponPayment> getPayments() {
        return new ArrayList<>(payments);
    }

    public void clear() {
        payments.clear();
    }
}
