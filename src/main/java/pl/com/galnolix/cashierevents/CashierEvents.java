/*
 * Two pairs of overloads report a line added and a line changed. The two methods in each pair
 * differ only by the noDiscount flag. Every call carries the receipt's reference and number, its
 * totals, a PaymentInfo and an EventContext.
 */
package pl.com.galnolix.cashierevents;

import unnamed.Money;
import unnamed.PaymentInfo;

/** Follows the lines a cashier adds to and changes on a receipt. */
public interface CashierEvents {

	void itemAdded(int ref, int receiptNumber, String barcode, String name, Money quantity, Money price, Money receiptTotal, Money subtotal, PaymentInfo note, EventContext context);

	void itemAdded(int ref, int receiptNumber, String barcode, String name, Money quantity, Money price, Money receiptTotal, Money subtotal, PaymentInfo note, boolean noDiscount, EventContext context);

	/**
	 * itemChanged takes name before barcode, the reverse of itemAdded, so arguments must be
	 * matched by position with care.
	 */
	void itemChanged(int ref, int receiptNumber, String name, String barcode, Money quantity, Money price, Money receiptTotal, Money subtotal, PaymentInfo note, EventContext context);

	void itemChanged(int ref, int receiptNumber, String name, String barcode, Money quantity, Money price, Money receiptTotal, Money subtotal, PaymentInfo note, boolean noDiscount, EventContext context);
}
