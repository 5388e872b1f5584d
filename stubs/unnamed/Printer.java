package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;

/**
 * Stands in for the POS receipt printer (a device): each printout, receipts and card-payment slips
 * alike, is appended as text to the file [Printer] File of pcpos7.conf.
 */
public class Printer implements ICardPaymentPrintContainer {

    private final PrinterConfig config;

    Printer(PrinterConfig config) {
        this.config = config;
    }

    public int getCpi() {
        return config.getCpi();
    }

    public String getFontName() {
        return config.getFontName();
    }

    /** Prints the text under a header naming the printer it was meant for. */
    void print(String printerName, String text) throws IOException {
        Files.write(Paths.get(config.getFile()), ("[" + printerName + "]\n" + text + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Nothing is left open on a text printer. */
    @Override
    public void freePrinter(boolean force, boolean approved, String info) {
    }

    @Override
    public void printSlip(PRINT_TYPE type, List<String> lines, boolean copy) throws ECardPaymentPrinterException {
        try {
            print(type + (copy ? " (kopia)" : ""), String.join("\n", lines));
        } catch (IOException e) {
            throw new ECardPaymentPrinterException("Błąd wydruku: " + e.getMessage(), e);
        }
    }

    @Override
    public void printCardPaymentDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data,
            REPORT_MODE mode) throws ECardPaymentPrinterException {
        printSlip(PRINT_TYPE.NON_APPROVAL, data.getLines(), false);
    }
}
