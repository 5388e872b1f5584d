// Stand-in for the Paymentsense card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;

public class PaymentsenseServiceFactory {

	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentTerminal terminal,
			CardPaymentLog log, boolean demo, String receiptsPath, String reportsPath) {
		return new VendorStandInService("Paymentsense", null);
	}
}

