package unnamed;

/** The printer a line is printed on. */
public interface PrinterOutput {
}
