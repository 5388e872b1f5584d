// Stand-in for the PayTel card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class PayTelServiceFactory {

	public static ICardPaymentService createService(ISerialPort port, CardPaymentConfig config, CardPaymentLog log) {
		return new VendorStandInService("PayTel", null);
	}
}

