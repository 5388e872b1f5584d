/*
 * Builds the card-payment service for a terminal type name by choosing the matching factory and
 * passing it only the logs, port, config, paths and print container that factory takes. Every
 * other name is compared case-insensitively, but the "Upos" family is first picked by a
 * case-sensitive prefix and then matched inside a nested branch. Before dispatch the code fills in
 * a spoof print container when none is given, creates one session object for the factories that
 * accept it, and derives four subdirectory paths under the service data directory. For the
 * ITCard2, PEKAO and PayTel3 types, the code reads the connection type from config. RS232 uses the
 * passed serial port, and any other value uses a newly created port with an "IP;port" string. An
 * unknown name throws an Exception that names the type.
 */
package unnamed;

import java.io.File;
import java.net.ServerSocket;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.cardpayment.mpay.MPayServiceFactory;
import pl.com.galnolix.cardpayment.smoopay.TSmoopayFactory;
import pl.com.galnolix.cardpayment.uposeft.TUposEftFactory;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Factory;
import pl.com.galnolix.cardpayment.vemat.TVeamtVpayFactory;
import pl.com.galnolix.cashierevents.CashierEventsRegistry;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

public class CardPaymentServiceFactory {

	/**
	 * Each branch either assigns the result of one factory call or throws. Exceptions from the
	 * factories, and from opening a ServerSocket in the Elavon2 branch, propagate to the caller.
	 */
	public static ICardPaymentService createService(String type, String serviceDataPath, String lastTerminalNumber, 
			CardPaymentLog logTran0, CardPaymentLog logTran1, CardPaymentLog logError, 
			ICardPaymentPrintContainer printContainer, ISerialPort serialPort, CardPaymentTerminal cardPaymentTerminal, 
			CardPaymentConfig config, ServerSocket posServerSocket) 
			throws Exception {
		// A new session for each call, handed only to the UposDemo, Upos, PeP, Elavon2, FirstData,
		// eService2 and PayTel2 branches.
		CardPaymentSession session = new CardPaymentSession();

		// Substituting a spoof here means the factories that take printContainer, and the "None"
		// service, never receive null from this method.
		if ( printContainer == null ) {
			printContainer = TCardPaymentFactory.createPrintContainerSpoof();
		}

		// A separator is added only when missing. On Windows both "C:\pos" and "C:\pos\" give
		// "C:\pos\cardReports". A null serviceDataPath throws NullPointerException here, before
		// any type is checked.
		String rootReportsPath = (serviceDataPath + (serviceDataPath.endsWith(File.separator) ? "" : File.separator) + "cardReports");

		// Only Paymentsense uses the receipts path. The cardData path goes to PEKAO and PayTel3,
		// and the cardLogs path goes to SIXPayment.
		String rootReceiptsPath = (serviceDataPath + (serviceDataPath.endsWith(File.separator) ? "" : File.separator) + "cardReceipts");

		// PEKAO Params
		String cardDataPath = serviceDataPath + (serviceDataPath.endsWith(File.separator) ? "" : File.separator) + "cardData";

		// sixPayment params
		String baseLogPath = serviceDataPath + (serviceDataPath.endsWith(File.separator) ? "" : File.separator) + "cardLogs";

		// Fixed values: demoVisa false goes to every factory that takes it, and cancelAsPayTel2
		// true reaches only eService2 and PayTel2.
		boolean demoVisa = false;
		boolean cancelAsPayTel2 = true;

		ICardPaymentService cardPaymentService = null;

		// The prefix test is case-sensitive. A name such as "UPOS" or "uposdemo" skips this block,
		// matches nothing below and reaches the final throw.
		if ( type.startsWith("Upos") ) {
			if ( type.equalsIgnoreCase("UposDemo") ) {
				cardPaymentService = TUposEftFactory.createServiceUposEftDemo(config, cardPaymentTerminal, printContainer, session);
			} else if ( type.equalsIgnoreCase("Upos")) {
				cardPaymentService = TUposEftFactory.createServiceUposEft(config, cardPaymentTerminal, printContainer, logTran1, session);
			} else if ( type.equalsIgnoreCase("UposEMV"))  {
				// UposEMV and UposEMV3 call the same factory and differ only in the type string
				// passed on.
				cardPaymentService = TUposEft2Factory.createServiceUposEft2(type, config, cardPaymentTerminal, printContainer, logTran0, logTran1);
			} else if ( type.equalsIgnoreCase("UposEMV3"))  {
				cardPaymentService = TUposEft2Factory.createServiceUposEft2(type, config, cardPaymentTerminal, printContainer, logTran0, logTran1);
			} else {
				// Reached for prefixed names such as "UposX" that match none of the four variants.
				throw new Exception("Nie istnieje serwis kart płatniczych o nazwie " + type);
			}
		} else if ( type.equalsIgnoreCase( "Celto") ) {
			cardPaymentService = CeltoServiceFactory.createService(config, logTran0, cardPaymentTerminal);
		} else if ( type.equalsIgnoreCase( "CeltoI3070") ) {
			cardPaymentService = CeltoI3070ServiceFactory.createService(config, logTran0, cardPaymentTerminal);
		} else if ( type.equalsIgnoreCase( "CSTicket") ) {
			cardPaymentService = CsTicketServiceFactory.createService(config, logTran0, cardPaymentTerminal, CashierEventsRegistry.getInstance());
		} else if ( type.equalsIgnoreCase( "SkiWin") ) {
			cardPaymentService = SkiWinServiceFactory.createService(config, logTran0, cardPaymentTerminal);
		} else if ( type.equalsIgnoreCase( "MPay") ) {
			// MPay gets its own "mPay" subdirectory, built the same way as the paths above.
			cardPaymentService = MPayServiceFactory.createService(config, logTran0, serviceDataPath + (serviceDataPath.endsWith(File.separator) ? "" : File.separator) + "mPay");
		} else if ( type.equalsIgnoreCase( "Elavon") ) {
			cardPaymentService = ElavonServiceFactory.createService(serialPort, config, logTran0);
		} else if ( type.equalsIgnoreCase( "ElavonTCPIP") ) {
			cardPaymentService = ElavonServiceFactory.createTcpIpService(config, logTran0);
		} else if ( type.equalsIgnoreCase( "Polcard26") ) {
			cardPaymentService = Polcard26ServiceFactory.createService(serialPort, config, logTran0);
		} else if ( type.equalsIgnoreCase( "eService") ) {
			cardPaymentService = EServiceFactory.createService(serialPort, config, logTran0, demoVisa);
		} else if ( type.equalsIgnoreCase( "PolePlatn") ) {
			// Same factory as eService, but through its separate method for this type.
			cardPaymentService = EServiceFactory.createPolePlatnService(serialPort, config, logTran0, demoVisa);
		} else if ( type.equalsIgnoreCase( "PayTel") ) {
			cardPaymentService = PayTelServiceFactory.createService(serialPort, config, logTran0);
		} else if ( type.equalsIgnoreCase( "Smoopay") ) {
			cardPaymentService = TSmoopayFactory.createServiceSmoopay(config, cardPaymentTerminal, logTran0);
		} else if ( type.equalsIgnoreCase( "PeP") ) {
			// Besides the common arguments, this branch also reads its settings from the
			// ScreenManager singleton.
			cardPaymentService = PepServiceFactory.createService(serialPort, config, 
					cardPaymentTerminal, printContainer, logTran0, logError, demoVisa, rootReportsPath, session, ScreenManager.getInstance().getPepSettings());
		} else if ( type.equalsIgnoreCase( "Elavon2") ) {
			// A new ServerSocket on port 5190 is opened each time this branch runs. If the port is
			// already bound, the constructor throws and the exception propagates.
			cardPaymentService = Elavon2ServiceFactory.createService(config, cardPaymentTerminal, printContainer, logTran0, logError, serviceDataPath, new ServerSocket(5190), rootReportsPath, demoVisa, session);
		} else if ( type.equalsIgnoreCase("Vemat")) {
			cardPaymentService = TVeamtVpayFactory.createServiceVeamtVPay(config, logTran0, MainApplication.getInstance().getApplicationContext());
		} else if ( type.equalsIgnoreCase("FirstData")) {
			cardPaymentService = FirstDataServiceFactory.createService(serialPort, config, cardPaymentTerminal, printContainer, logTran0, logError, demoVisa, rootReportsPath, session);
		} else if ( type.equalsIgnoreCase( "eService2") ) {
			// Same argument layout as the PayTel2 branch below.
			cardPaymentService = EService2ServiceFactory.createService(serialPort, config, 
					cardPaymentTerminal, printContainer, logTran0, logTran0, demoVisa, rootReportsPath, session, cancelAsPayTel2);
		} else if ( type.equalsIgnoreCase( "ITCard") ) {
			cardPaymentService = ITCardServiceFactory.createService(serialPort, config, logTran0, demoVisa);   	
		} else if ( type.equalsIgnoreCase( "PayTel2") ) {
			cardPaymentService = PayTel2ServiceFactory.createService(serialPort, config, 
					cardPaymentTerminal, printContainer, logTran0, logTran0, demoVisa, rootReportsPath, session, cancelAsPayTel2);
		} else if ( type.equalsIgnoreCase( "ITCard2") ) {

			// Only the exact, case-sensitive value "RS232" selects the passed serial port.
			// Anything else takes the network path.
			String iTCard2TypeConnection = config.getString("ITCard2_TypeConnection", "RS232");
			ISerialPort iTCard2SerialPort = null;
			String iTCard2ConnectString = "";
			if ( iTCard2TypeConnection.equals("RS232") ) {
				iTCard2SerialPort = serialPort;
				iTCard2ConnectString = config.getString("ITCard2_ConnectStringRS232", "Port:COM1|Speed:BR115200|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
			} else {
				// The network path uses a freshly created port object instead of the serialPort
				// argument.
				iTCard2SerialPort = SerialPortFactory.createSerialPort();
				iTCard2ConnectString = config.getString("ITCard2_ConnectStringEthernetIP", "192.168.0.100") + ";";
				iTCard2ConnectString += config.getInt("ITCard2_ConnectStringEthernetPort", 100);
			}
			cardPaymentService = ITCard2ServiceFactory.createService(iTCard2SerialPort, logTran0, iTCard2ConnectString, demoVisa);
		} else if ( type.equalsIgnoreCase( "Paymentsense") ) {
			cardPaymentService = PaymentsenseServiceFactory.createService(config, cardPaymentTerminal, logTran0, demoVisa, rootReceiptsPath, rootReportsPath);
		} else if ( type.equalsIgnoreCase( "PEKAO") ) {

			String pekaoTypeConnection = config.getString("PEKAO_TypeConnection", "RS232");
			// Read as a string with default "T", then converted by NumberUtil.toBoolean.
			boolean pekaoEnableEncryption = NumberUtil.toBoolean( config.getString("PEKAO_EnableEncryption", "T") );

			ISerialPort pekaoSerialPort = null;
			String pekaoConnectString = "";
			if ( pekaoTypeConnection.equals("RS232") ) {
				pekaoSerialPort = serialPort;
				pekaoConnectString = config.getString("PEKAO_ConnectStringRS232", "Port:COM1|Speed:BR115200|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
			} else {
				pekaoSerialPort = SerialPortFactory.createSerialPort();
				pekaoConnectString = config.getString("PEKAO_ConnectStringEthernetIP", "192.168.0.100") + ";";
				pekaoConnectString += config.getInt("PEKAO_ConnectStringEthernetPort", 8282);
			}
			cardPaymentService = PekaoServiceFactory.createService(
					cardDataPath,
					lastTerminalNumber, 
					pekaoSerialPort,
					logTran0, 
					cardPaymentTerminal,
					pekaoConnectString,
					demoVisa,
					pekaoEnableEncryption);
		} else if ( type.equalsIgnoreCase( "PayTel3") ) {

			// Mirrors the PEKAO connection setup, using IPT3_ keys and no encryption flag.
			String iPT3TypeConnection = config.getString("IPT3_TypeConnection", "RS232");
			ISerialPort iPT3SerialPort = null;
			String iPT3ConnectString = "";

			if ( iPT3TypeConnection.equals("RS232") ) {
				iPT3SerialPort = serialPort;
				iPT3ConnectString = config.getString("IPT3_ConnectStringRS232", "Port:COM1|Speed:BR115200|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
			} else {
				iPT3SerialPort = SerialPortFactory.createSerialPort();
				iPT3ConnectString = config.getString("IPT3_ConnectStringEthernetIP", "192.168.0.100") + ";";
				iPT3ConnectString += config.getInt("IPT3_ConnectStringEthernetPort", 8282);
			}
			cardPaymentService = PayTel3ServiceFactory.createService(
					cardDataPath,
					lastTerminalNumber, 
					iPT3SerialPort,
					logTran0, 
					cardPaymentTerminal,
					iPT3ConnectString,
					demoVisa);	
		} else if ( type.equalsIgnoreCase( "SIXPayment") ) {
			// Receives the cardLogs path derived above.
			cardPaymentService = SixPaymentServiceFactory.createService(
					config, cardPaymentTerminal, logTran0, baseLogPath, demoVisa);
		} else if ( type.equalsIgnoreCase( "Przelewy24") ) {
			cardPaymentService = Przelewy24ServiceFactory.createService(
					config, cardPaymentTerminal, logTran0);
		} else if ( type.equalsIgnoreCase( "None") ) {
			// "None" yields a spoof service, so callers still get an object rather than null. It
			// prints into the same container as the others.
			cardPaymentService = TCardPaymentFactory.createServiceSpoof(printContainer);
		} else {
			// The final branch for any name not matched above, including a lower-case "upos"
			// variant.
			throw new Exception("Nie istnieje serwis kart płatniczych o nazwie " + type);
		}

		return cardPaymentService;
	}
}
