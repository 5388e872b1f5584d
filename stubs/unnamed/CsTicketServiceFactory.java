// Stand-in for the CSTicket card-terminal integration (a vendor's device and library that
// can't be had here); its service is the shared VendorStandInService.
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.VendorStandInService;
import pl.com.galnolix.cashierevents.CashierEventsHandler;

public class CsTicketServiceFactory {

	public static ICardPaymentService createService(CardPaymentConfig config, CardPaymentLog log,
			CardPaymentTerminal terminal, CashierEventsHandler events) {
		return new VendorStandInService("CSTicket", null);
	}
}

