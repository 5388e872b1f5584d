// Stand-in for the Przelewy24 card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;

public class Przelewy24ServiceFactory {

	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentTerminal terminal,
			CardPaymentLog log) {
		return new VendorStandInService("Przelewy24", null);
	}
}

