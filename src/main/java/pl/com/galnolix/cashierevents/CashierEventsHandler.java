package pl.com.galnolix.cashierevents;

/** Where the services that follow the cashier's work (e.g. CSTicket) are handed the cashier's events. */
public interface CashierEventsHandler {
}
