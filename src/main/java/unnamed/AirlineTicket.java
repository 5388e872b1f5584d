/*
 * A ticket counts as set only when its number is neither null nor empty.
 */
package unnamed;

/** The airline ticket a receipt is sold against. */
public class AirlineTicket {

	String number = "";

	public boolean isSet() {
		return number != null && !number.isEmpty();
	}
}
