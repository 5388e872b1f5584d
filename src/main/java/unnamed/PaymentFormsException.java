/*
 * Carries only a message, with no cause attached.
 */
package unnamed;

/** The payment forms of the POS could not be built. */
public class PaymentFormsException extends Exception {

    public PaymentFormsException(String message) {
        super(message);
    }
}
