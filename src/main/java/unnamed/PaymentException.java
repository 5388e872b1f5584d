/*
 * Reports a refused payment with a message the caller can show.
 */
package unnamed;

/** A payment was refused with this message; retryable tells whether trying again may help. */
public class PaymentException extends Exception {

    public PaymentException(String message, boolean retryable) {
        super(message);
    }
}
