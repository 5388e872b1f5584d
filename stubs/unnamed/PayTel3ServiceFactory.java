// Stand-in for the PayTel3 card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class PayTel3ServiceFactory {

	public static ICardPaymentService createService(String cardDataPath, String lastTerminalNumber,
			ISerialPort port, CardPaymentLog log, CardPaymentTerminal terminal, String connectString,
			boolean demo) {
		return new VendorStandInService("PayTel3", null);
	}
}

