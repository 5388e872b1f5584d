/*
 * Read-only view of a registered service that exposes only its name.
 */
package pl.com.galnolix.cardpayment;

/** A card-payment service as the POS registered it. */
public interface ICardPaymentServiceInfo {

    String getName();
}
