// Stand-in for the Upos EMV card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package pl.com.galnolix.cardpayment.uposeft2;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;
import unnamed.CardPaymentTerminal;

public class TUposEft2Factory {

	public static ICardPaymentService createServiceUposEft2(String type, CardPaymentConfig config,
			CardPaymentTerminal terminal, ICardPaymentPrintContainer printContainer, CardPaymentLog log,
			CardPaymentLog transactionLog) {
		return new VendorStandInService(type, printContainer);
	}
}

