package unnamed;

/**
 * One card-payment session, shared by a service and its print container. The services that keep
 * state in it are vendor integrations, which are stand-ins here, so it holds none.
 */
public class CardPaymentSession {
}
