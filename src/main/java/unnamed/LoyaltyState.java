package unnamed;

/** The loyalty customer's state that lot selection may consult. */
public class LoyaltyState {
}
