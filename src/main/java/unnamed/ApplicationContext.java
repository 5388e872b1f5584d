package unnamed;

/** Shell: ReceiptManager's issue owns this type; the documents issue adds getInstance().loadDocument. */
public class ApplicationContext {
}
