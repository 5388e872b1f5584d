/*
 * The caller hands executePayment an editor and afterwards reads the outcome that was written into
 * that editor.
 */
package pl.com.galnolix.cardpayment;

/** Runs card operations of one service through its visual listener. */
public interface ICardPaymentTransaction {

	boolean isLastTransactionAvailable();

	/** Carries out the editor's operation and writes its result into the editor. */
	void executePayment(ICardPaymentEditor editor);
}
