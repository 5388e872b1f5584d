// Stand-in for the Elavon (second generation) card-terminal integration (a vendor's device and
// library that can't be had here); its service is the shared VendorStandInService.
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;

public class Elavon2ServiceFactory {

	/** No terminal connects to the stand-in, so it frees the socket at once. */
	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentTerminal terminal,
			ICardPaymentPrintContainer printContainer, CardPaymentLog log, CardPaymentLog errorLog, String dataPath,
			ServerSocket terminalSocket, String reportsPath, boolean demo, CardPaymentSession session) throws IOException {
		terminalSocket.close();
		return new VendorStandInService("Elavon2", printContainer);
	}
}
