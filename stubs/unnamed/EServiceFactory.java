// Stand-in for the eService and PolePlatn card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class EServiceFactory {

	public static ICardPaymentService createService(ISerialPort port, CardPaymentConfig config, CardPaymentLog log,
			boolean demo) {
		return new VendorStandInService("eService", null);
	}

	public static ICardPaymentService createPolePlatnService(ISerialPort port, CardPaymentConfig config,
			CardPaymentLog log, boolean demo) {
		return new VendorStandInService("PolePlatn", null);
	}
}

