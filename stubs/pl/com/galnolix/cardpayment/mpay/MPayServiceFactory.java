// Stand-in for the MPay card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package pl.com.galnolix.cardpayment.mpay;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;

public class MPayServiceFactory {

	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentLog log, String dataPath) {
		return new VendorStandInService("MPay", null);
	}
}

