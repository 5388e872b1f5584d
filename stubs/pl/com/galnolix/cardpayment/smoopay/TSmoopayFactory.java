// Stand-in for the Smoopay card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package pl.com.galnolix.cardpayment.smoopay;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;
import unnamed.CardPaymentTerminal;

public class TSmoopayFactory {

	public static ICardPaymentService createServiceSmoopay(CardPaymentConfig config, CardPaymentTerminal terminal,
			CardPaymentLog log) {
		return new VendorStandInService("Smoopay", null);
	}
}

