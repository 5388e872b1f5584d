package pl.com.galnolix.jni;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.ApplicationMain;

import unnamed.AmountParser;
import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;
import unnamed.CardPaymentProcessor;
import unnamed.CardPaymentTerminal;
import unnamed.CardPaymentUtils;
import unnamed.ScreenConfig;
import unnamed.TextEncoding;

/**
 * Entry point for native callers. It builds the log, configuration, fiscal printer and card
 * payment processor from APP_DIR, and wraps each operation in entry and exit log lines.
 */
public class TJNIMain
{
	private static final String CONFIG_NAME = "pcpos7.conf";

	// Na podstawie tej sciezki wczytywane beda wszystkie
	// komponenty obiektow programu.
	private final String APP_DIR;
	
	// Przetwarzanie platnosci za pomoca kart. Obiekt ten
	// sluzy do przetwarzania platnosci, zwrotow i raportow.
	private CardPaymentProcessor cardPayment;
	
	// Komponenty
	private static CardPaymentLog eventLog;
	/**
	 * These components are static and shared by all instances, so initialize on any instance
	 * replaces them. cardPayment belongs to the instance.
	 */
	private static ScreenConfig configParamController;
	private static CardPaymentConfig printerParams;
	private static CardPaymentConfig eftParams;
	private static CardPaymentTerminal fiscalPrinter;

	public TJNIMain(String application_dir)
	{
		// Adds a trailing separator so APP_DIR + CONFIG_NAME forms a path; "C:\app" becomes
		// "C:\app\".
		application_dir = application_dir+(application_dir.endsWith(File.separator)?"":File.separator);
		APP_DIR = application_dir;
	}

     // *** Metoda inicjujaca aplikacje
     // *** Method initiating the application
     public static void main(String [] args) {
         	// Does nothing unless exactly one argument is given. Configuration errors are printed,
         	// not rethrown.
         	if (args.length == 1) {
                    try {
		  // Wczytanie konfiguracji z pliku pcpos7.conf.
		  // Read configuration from pcpos7.conf.
                    ApplicationMain.configure(args[0]+(args[0].endsWith(File.separator)?"":File.separator)+CONFIG_NAME);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
     }

	/**
	 * May be called again. dispose closes the previous printer and processor before new ones are
	 * built from the config file in APP_DIR.
	 */
	public void initialize() throws Exception
	{
		try
		{
			// Zwalnia skojarzony obiekt ze wskazywanymi urzadzeniami.
			// Release associated object with references to and from devices.
			this.dispose();
			
			// Uruchomienie loga  aplikacji.
			// Startup application log.
			eventLog = JniComponentFactory.createEventLog(APP_DIR);
			// The log is created first so every later step can write to it.
			eventLog.log(Level.INFO, "Inicjalizacja");
			
			// Start obiektu odczytujacego parametry konfiguracyjne
			// z pliku i przekazujacego je do zarzadcy parametrow.
			// 
			// Starts the object that reads the configuration
			// parameters from the file and passes them to the manager parameters.
			configParamController = JniComponentFactory.loadConfigParams(APP_DIR, CONFIG_NAME);
			// store config to variable
			printerParams = JniComponentFactory.loadParams(configParamController, "PrimaryFiscalPrinterParams");
			eftParams = JniComponentFactory.loadParams(configParamController, "UposEft");
			

			// Odczytanie nazwy drukarki fiskalnej.
			//
			// Read the fiscal printer name.
			final String FISCAL_NAME = configParamController.getParam("FiscalPrinter", "PrimaryPrinter", "SpoofFiscalPrinter");

			// Odczytanie typu interfejsu drukarki.
			// Metoda RS232 to interfejs seryjny.
			//
			// Read the type of printer interface. RS232 method
			// is used for serial interface.
			final String CONNECTION_TYPE = configParamController.getParam("PrimaryFiscalPrinterParams", "ConnectionType", "RS232");
				
			// Wybór serwisu obslugi platnosci.
			//
			// Select the payment service.
			final String CARD_PAYMENT = configParamController.getParam("Application", "CardPayment", "None");
			
			eventLog.log(Level.INFO, "Wersja aplikacji: " + ApplicationMain.getVersion()); 
			eventLog.log(Level.INFO, "Drukarka: " + FISCAL_NAME);
			eventLog.log(Level.INFO, "Serwis p" + '\u0142' + "atniczy: " + CARD_PAYMENT);
			
			// Connection type "RS232" uses the native port library from APP_DIR. Any other value
			// uses the default serial port.
			fiscalPrinter = JniComponentFactory.createFiscalPrinter(APP_DIR,
					FISCAL_NAME, CONNECTION_TYPE, printerParams, eventLog);
			
			// Start terminala kartowego. Zadaniem klasy jest
			// wybór serwisu obslugi platnosci i jego bezposrednie
			// uruchomienie.
			
			
			cardPayment = new CardPaymentProcessor();
			
			// The service name comes from Application/CardPayment and defaults to "None".
			cardPayment.initialize(CARD_PAYMENT, APP_DIR, fiscalPrinter, eftParams, eventLog);
		}
		catch (Exception e)
		{
			// Przy bledzie inicjalizacji rzuca wyjatkiem.
			//
			// Throws an exception with initialization error. Without a log (it could not be
			// created) the error still reaches the caller.
			if (eventLog != null)
				eventLog.log(Level.SEVERE, "B" + '\u0142' + "\u0105" + "d podczas inicjalizacji", e);
			// The rethrown exception carries only the localized message converted to ASCII. The
			// cause and stack trace go only to the log.
			throw new Exception(CardPaymentUtils.convertEncoding(e.getLocalizedMessage(), TextEncoding.UTF8, TextEncoding.ASCII));
		}
	}
	
	// *** Metoda zwalniajaca skojarzony obiekt ze wskazywanymi urzadzeniami
	// *** Method release associated object with references to and from devices
	public void dispose()
	{
		// Works before the first initialize, when both fields are still null.
		if (fiscalPrinter != null)
			fiscalPrinter.close();
		if (cardPayment != null)
		{
			cardPayment.dispose();
		}
	}
	
	/**
	 * Rebuilds every component from the configuration already loaded. processConfiguration rereads
	 * the file first.
	 */
	public void processReload() throws Exception
	{
		try
		{
			eventLog.log(Level.INFO, "-> processReload()");
			
			// Przeladuj obiekt.
			// Reload object.
			initialize();
			eventLog.log(Level.INFO, "<- processReload()");
		}
		catch (Exception e)
		{
			eventLog.log(Level.INFO, "<-! processReload()", e);
			throw new Exception(CardPaymentUtils.convertEncoding(e.getLocalizedMessage(), TextEncoding.UTF8, TextEncoding.ASCII));
		}
	}
	
	/**
	 * Rereads the configuration file through ApplicationMain, then rebuilds every component.
	 */
	public void processConfiguration() throws Exception
	{
		try
		{
			eventLog.log(Level.INFO, "-> processConfiguration()");
			// Wczytaj ponownie parametry konfiguracji z pliku.
			// Reload configuration from file.
			ApplicationMain.configure(APP_DIR + CONFIG_NAME);
			
			// Przeladuj obiekt.
			// Reload object.
			initialize();
			eventLog.log(Level.INFO, "<- processConfiguration()");
		}
		catch (Exception e)
		{
			eventLog.log(Level.INFO, "<-! processConfiguration()", e);
			throw new Exception(CardPaymentUtils.convertEncoding(e.getLocalizedMessage(), TextEncoding.UTF8, TextEncoding.ASCII));
		}
	}
	
	/**
	 * The amount is text parsed by AmountParser, e.g. "3.10". Returns the processor's result flag.
	 * initialize must have completed first.
	 */
	public boolean processPayment(String amount) throws Exception
	{
		try
		{
			eventLog.log(Level.INFO, "-> processPayment(): " + amount);

			// Przeprowadza platnosc.
			// Execute payment.
			boolean transactionResult = cardPayment.pay(AmountParser.parse(amount));
			
			eventLog.log(Level.INFO, "<- processPayment()");
			return transactionResult;
		}
		catch (Exception e)
		{
			// Failures are logged at INFO, then rethrown with an ASCII message as in initialize.
			eventLog.log(Level.INFO, "<-! processPayment()", e);
			throw new Exception(CardPaymentUtils.convertEncoding(e.getLocalizedMessage(), TextEncoding.UTF8, TextEncoding.ASCII));
		}
	}

	public boolean processRefund(String amount) throws Exception
	{
		try
		{
			eventLog.log(Level.INFO, "-> processRefund(): " + amount);

			// Przeprowadza zwrot srodkow.
			// Execute refund.
			boolean transactionResult = cardPayment.refund(AmountParser.parse(amount));
			
			eventLog.log(Level.INFO, "<- processRefund()");
			return transactionResult;
		}
		catch (Exception e)
		{
			eventLog.log(Level.INFO, "<-! processRefund()", e);
			throw new Exception(CardPaymentUtils.convertEncoding(e.getLocalizedMessage(), TextEncoding.UTF8, TextEncoding.ASCII));
		}
	}
	
	public boolean processLastTransaction() throws Exception
	{
		try
		{
			eventLog.log(Level.INFO, "-> processLastTransaction()");

			// Obsluga ostatniej transakcji.
			// Handle last transaction.
			boolean transactionResult = cardPayment.lastTransaction();
			
			eventLog.log(Level.INFO, "<- processLastTransaction()");
			return transactionResult;
		}
		catch (Exception e)
		{
			eventLog.log(Level.INFO, "<-! processLastTransaction()", e);
			throw new Exception(CardPaymentUtils.convertEncoding(e.getLocalizedMessage(), TextEncoding.UTF8, TextEncoding.ASCII));
		}
	}	
	
	/**
	 * Unlike the methods above, this rethrows the original exception unchanged. Since it declares
	 * no checked exceptions, only unchecked ones reach here.
	 */
	public boolean processDayReport()
	{
		try
		{
			eventLog.log(Level.INFO, "-> processDayReport()");

			// Drukuje raport dobowy.
			// Print day report.
			boolean transactionResult = cardPayment.dayReport();
			
			eventLog.log(Level.INFO, "<- processDayReport()");
			return transactionResult;
		}
		catch (Exception e)
		{
			eventLog.log(Level.INFO, "<-! processDayReport()", e);
			throw e;
		}
	}
	
	/**
	 * Rethrows the original unchecked exception, like processDayReport.
	 */
	public boolean processPairing()
	{
		try
		{
			eventLog.log(Level.INFO, "-> processPairing()");

			// Wykonuje czynnosci associate processPairing.
			// Perform associate processPairing actions.
			boolean transactionResult = cardPayment.pairing();
			
			eventLog.log(Level.INFO, "<- processPairing()");
			return transactionResult;
		}
		catch (Exception e)
		{
			eventLog.log(Level.INFO, "<-! processPairing()", e);
			throw e;
		}
	}
}
