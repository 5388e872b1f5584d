package pl.com.galnolix.cardpayment;

/** The printer that a card-payment service is handed. */
public interface ICardPaymentPrintContainer extends ICardPaymentPrinter {
}
