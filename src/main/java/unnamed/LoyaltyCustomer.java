/*
 * Package-visible holder of one CustomerCard, set once at construction.
 */
package unnamed;

/** The loyalty customer of a sale: the customer card given on its receipt. */
public class LoyaltyCustomer {

    final CustomerCard card;

    LoyaltyCustomer(CustomerCard card) {
        this.card = card;
    }
}
