// Stand-in for the PEKAO card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.serialport.ISerialPort;

public class PekaoServiceFactory {

	public static ICardPaymentService createService(String cardDataPath, String lastTerminalNumber,
			ISerialPort port, CardPaymentLog log, CardPaymentTerminal terminal, String connectString, boolean demo,
			boolean encryption) {
		return new VendorStandInService("PEKAO", null);
	}
}

