/*
 * Holds the application's single CashierEventsRegistry, created when the class loads and returned
 * by every getInstance call.
 */
package pl.com.galnolix.cashierevents;

/** The one handler of cashier events in the application. */
public class CashierEventsRegistry implements CashierEventsHandler {

	private static final CashierEventsRegistry instance = new CashierEventsRegistry();

	public static CashierEventsRegistry getInstance() {
		return instance;
	}
}
