package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;

/**
 * The card-payment services of the POS by name. [Application] CardPayment=None (the default)
 * registers the framework's spoof service, printing its slips on the POS printer; no other
 * service is run by the self-checkout.
 */
public class CardPaymentManager {

    private final Map<String, ICardPaymentService> services = new LinkedHashMap<>();

    CardPaymentManager(String type, Printer printer) {
        if ("None".equals(type)) {
            services.put(type, TCardPaymentFactory.createServiceSpoof(printer));
        }
    }

    public ICardPaymentServiceInfo[] getRegisteredServices() {
        return services.keySet().stream().map(n -> (ICardPaymentServiceInfo) () -> n)
                .toArray(ICardPaymentServiceInfo[]::new);
    }

    public ICardPaymentService getServiceByName(String name) {
        return services.get(name);
    }
}
