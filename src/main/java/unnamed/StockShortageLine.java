/*
 * Holds a product name with its available and required quantities and prints them for the shortage
 * message.
 */
package unnamed;

/** One product short of stock: what is available and what was asked for. */
public class StockShortageLine {

	private final Money available;
	private final Money required;
	private final String name;

	public StockShortageLine(Money available, Money required, String name) {
		this.available = available;
		this.required = required;
		this.name = name;
	}

	@Override
	public String toString() {
		// Both quantities are shown with three decimal places.
		return name + ": dostępne " + available.toDecimalString(3) + ", potrzebne " + required.toDecimalString(3);
	}
}
