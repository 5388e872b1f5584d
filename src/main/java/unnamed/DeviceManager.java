/*
 * Builds the self-checkout's one printer from a PrinterConfig at construction and hands it out
 * through a PrinterManager that holds only that printer.
 */
package unnamed;

/** The POS devices the self-checkout uses: its printer. */
public class DeviceManager {

    private final PrinterManager printerManager;

    DeviceManager(PrinterConfig config) {
        // The printer is made once here, so every getPrinter call returns the same instance.
        printerManager = new PrinterManager(new Printer(config));
    }

    public PrinterManager getPrinterManager() {
        return printerManager;
    }

    /** The POS printers; the self-checkout has one. */
    public static class PrinterManager {

        private final Printer printer;

        PrinterManager(Printer printer) {
            this.printer = printer;
        }

        public Printer getPrinter() {
            return printer;
        }
    }
}
