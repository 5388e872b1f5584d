/*
 * Writes each report as one INFO line, joining channel, operation and value with single spaces,
 * through the shared instance.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galnolix.cardpayment.TCardPaymentFactory.TMonCardPaymentOperationTypes;

/** Records the card-payment operations of the POS in the log "CardPaymentMonitor". */
public class CardPaymentMonitor {

    public static final CardPaymentMonitor instance = new CardPaymentMonitor();

    private final Logger log = Logger.getLogger("CardPaymentMonitor");

    public void report(MonitorChannel channel, TMonCardPaymentOperationTypes operation, String value) {
        log.log(Level.INFO, channel + " " + operation + " " + value);
    }
}
