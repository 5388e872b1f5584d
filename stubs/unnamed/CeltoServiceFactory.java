// Stand-in for the Celto card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;

public class CeltoServiceFactory {

	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentLog log,
			CardPaymentTerminal terminal) {
		return new VendorStandInService("Celto", null);
	}
}

