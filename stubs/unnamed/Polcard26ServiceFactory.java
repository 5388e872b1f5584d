// Stand-in for the Polcard 2.6 card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class Polcard26ServiceFactory {

	public static ICardPaymentService createService(ISerialPort port, CardPaymentConfig config, CardPaymentLog log) {
		return new VendorStandInService("Polcard26", null);
	}
}

