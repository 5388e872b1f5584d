/*
 * Each transaction a service gives out is bound to the visual listener passed in, and talks to the
 * cashier only through it.
 */
package pl.com.galnolix.cardpayment;

/** A card-payment service: a terminal and how to talk to it. */
public interface ICardPaymentService {

	ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener);

	/** True when the service waits for the card to be swiped before it asks the terminal. */
	boolean isFeatureWaitForCardSwipe();
}
