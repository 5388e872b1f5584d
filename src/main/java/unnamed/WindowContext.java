package unnamed;

/** The window handed to a card-payment editor; the self-checkout asks through its front end, so it carries nothing. */
public class WindowContext {
}
