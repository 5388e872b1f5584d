package unnamed;

/** The customer display handed to a card-payment editor; the self-checkout shows its texts through the front end, so it carries nothing. */
public class DisplayContext {
}
