/*
 * The id starts empty, so an operator is required until one is set.
 */
package unnamed;

/** The external operator a receipt is entered for. */
public class ReceiptOperator {

	String id = "";

	/** True while no operator is given. */
	public boolean isRequired() {
		return id == null || id.isEmpty();
	}
}
