/*
 * Maps a printer name to its implementation. Only SpoofFiscalPrinter is built, from the settings'
 * folder and SpoofFile key; any other name throws FiscalPrinterException.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/** Opens the fiscal printer named in [FiscalPrinter] PrimaryPrinter. */
public class TerminalFactory {

	/**
	 * Only "SpoofFiscalPrinter" is known: it needs no port, flags or windows, which serve the
	 * drivers of real printers.
	 */
	public static CardPaymentTerminal create(String name, CardPaymentConfig params, CardPaymentConfig connectionParams,
			CardPaymentLog log, ISerialPort port, boolean demo, ParentWindow parent, boolean connect,
			ProgressDialog progress) throws ESerialPortException, FiscalPrinterException {
		// The name must match exactly, case included.
		if (name.equals("SpoofFiscalPrinter")) {
			// The file defaults to SpoofFiscalPrinter.txt in the settings' folder.
			SpoofFiscalPrinter printer = new SpoofFiscalPrinter(name, params.getFolder(), params.getString("SpoofFile", "SpoofFiscalPrinter.txt"));
			log.log(Level.INFO, "Wydruki drukarki " + name + " w pliku " + printer.file);
			return printer;
		}
		throw new FiscalPrinterException("Nieobsługiwana drukarka fiskalna: " + name);
	}
}
