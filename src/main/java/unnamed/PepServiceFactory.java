/*
 * Builds a card payment service that creates a new TpePaymentTransaction, with a fresh
 * TerminalConfig, for every transaction. Any failure while building the transaction becomes an
 * IllegalStateException whose message refers to the PeP terminal settings and whose cause is the
 * original exception.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ISerialPort;

/** The PeP terminal service: each transaction is a TpePaymentTransaction over TCP (or SSL). */
public class PepServiceFactory {

	/**
	 * The terminal is reached over the network by TerminalLink, so the serial port is not used; the
	 * demo flag has no PeP counterpart. Settings are read again for each transaction.
	 */
	public static ICardPaymentService createService(ISerialPort serialPort, CardPaymentConfig config,
			CardPaymentTerminal cardPaymentTerminal, ICardPaymentPrintContainer printContainer, CardPaymentLog logTran,
			CardPaymentLog logError, boolean demo, String reportsPath, CardPaymentSession session,
			CardPaymentConfig pepSettings) {
		return new ICardPaymentService() {
			@Override
			public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener) {
				try {
					return new TpePaymentTransaction(listener, new TerminalConfig(config, pepSettings, printContainer,
							cardPaymentTerminal, logTran, logError, reportsPath));
				} catch (Exception ex) {
					// The overriding method declares no checked exception, so the failure is
					// rethrown unchecked, keeping the original as its cause.
					throw new IllegalStateException("Błędne ustawienia terminala PeP: " + ex.getMessage(), ex);
				}
			}

			@Override
			public boolean isFeatureWaitForCardSwipe() {
				// Always false, so this service never waits for a card swipe.
				return false;
			}
		};
	}
}
