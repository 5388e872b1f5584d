// Stand-in for the SIXPayment card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;

public class SixPaymentServiceFactory {

	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentTerminal terminal,
			CardPaymentLog log, String logPath, boolean demo) {
		return new VendorStandInService("SIXPayment", null);
	}
}

