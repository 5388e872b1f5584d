// Stand-in for the PayTel2 card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class PayTel2ServiceFactory {

	public static ICardPaymentService createService(ISerialPort port, CardPaymentConfig config,
			CardPaymentTerminal terminal, ICardPaymentPrintContainer printContainer, CardPaymentLog log,
			CardPaymentLog errorLog, boolean demo, String reportsPath, CardPaymentSession session,
			boolean cancelAsPayTel2) {
		return new VendorStandInService("PayTel2", printContainer);
	}
}

