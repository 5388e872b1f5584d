// Stand-in for the FirstData card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class FirstDataServiceFactory {

	public static ICardPaymentService createService(ISerialPort port, CardPaymentConfig config,
			CardPaymentTerminal terminal, ICardPaymentPrintContainer printContainer, CardPaymentLog log,
			CardPaymentLog errorLog, boolean demo, String reportsPath, CardPaymentSession session) {
		return new VendorStandInService("FirstData", printContainer);
	}
}

