// Stand-in for the Upos card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;
import unnamed.CardPaymentSession;
import unnamed.CardPaymentTerminal;

public class TUposEftFactory {

	public static ICardPaymentService createServiceUposEftDemo(CardPaymentConfig config,
			CardPaymentTerminal terminal, ICardPaymentPrintContainer printContainer, CardPaymentSession session) {
		return new VendorStandInService("UposDemo", printContainer);
	}

	public static ICardPaymentService createServiceUposEft(CardPaymentConfig config, CardPaymentTerminal terminal,
			ICardPaymentPrintContainer printContainer, CardPaymentLog log, CardPaymentSession session) {
		return new VendorStandInService("Upos", printContainer);
	}
}

