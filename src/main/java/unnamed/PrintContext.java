package unnamed;

/** The printing context handed to a card-payment editor; this program's services print through their print container, so it carries nothing. */
public class PrintContext {
}
