/*
 * Holds the receipt number, fixed when Receipt creates the header.
 */
package unnamed;

/** The header of a receipt: its number. */
public class ReceiptHeader {

	private final int number;

	ReceiptHeader(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
