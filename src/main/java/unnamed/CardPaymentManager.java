/*
 * Builds at most one card-payment service, in its constructor, and registers it under the
 * configured name. Lookups then go by that name, and the list of services reports it.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.serialport.SerialPortFactory;

/**
 * The card-payment services of the POS by name: the service that [Application] CardPayment names
 * (None, the default, is the framework's spoof), made as the bridge makes it, with its slips
 * printed on the POS printer. A name that no service has is logged and registers nothing.
 */
public class CardPaymentManager {

    private final Map<String, ICardPaymentService> services = new LinkedHashMap<>();

    CardPaymentManager(String type, ScreenConfig settings, Printer printer) {
        CardPaymentLog log = new CardPaymentLog(AppContext.getLogger());
        try {
            // The one CardPaymentLog fills all three log arguments the factory takes, and the
            // UposEft section is loaded from the same config.
            services.put(type, CardPaymentServiceFactory.createService(type, settings.getFolder(), "", log, log, log,
                    printer, SerialPortFactory.createDefault(), null, ConfigLoader.loadSection(settings, "UposEft"), null));
        } catch (Exception e) {
            // On failure the map stays empty, so getServiceByName returns null and
            // getRegisteredServices returns an empty array.
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public ICardPaymentServiceInfo[] getRegisteredServices() {
        // Each name becomes a lambda implementing ICardPaymentServiceInfo, so the info reports
        // just that name.
        return services.keySet().stream().map(n -> (ICardPaymentServiceInfo) () -> n)
                .toArray(ICardPaymentServiceInfo[]::new);
    }

    public ICardPaymentService getServiceByName(String name) {
        return services.get(name);
    }
}
