package unnamed;

/** Shell: the receipt cluster (ReceiptManager's issue) fills this type. */
public class PrintContext {
}
