// Stand-in for the card-payment services of vendor terminals (Upos, Celto, Elavon, eService,
// PayTel, ...): the devices and their vendors' libraries can't be had here. Like the spoof service,
// each operation asks the cashier through the visual listener, naming the vendor it stands in for.
package pl.com.galnolix.cardpayment;

public class VendorStandInService extends TCardPaymentServiceSpoof {

	/** printer may be null for vendors that are handed none: their slips are then not printed. */
	public VendorStandInService(String vendor, ICardPaymentPrinter printer) {
		super(vendor + " - serwis zastępczy (bez terminala)",
				printer != null ? printer : TCardPaymentFactory.createPrintContainerSpoof());
	}
}
