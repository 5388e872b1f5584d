// Stand-in for the Vemat VPay card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package pl.com.galnolix.cardpayment.vemat;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import unnamed.ApplicationContext;
import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;

public class TVeamtVpayFactory {

	public static ICardPaymentService createServiceVeamtVPay(CardPaymentConfig config, CardPaymentLog log,
			ApplicationContext context) {
		return new VendorStandInService("Vemat", null);
	}
}

