/*
 * Static helpers that build the card-payment parts. TJNIMain.initialize uses them in order: the
 * event log, the configuration file and its named sections, then the fiscal printer terminal over
 * a serial port chosen by connection type. createPrintContainer wraps a finished terminal. Most
 * paths are joined by plain concatenation, so callers pass directories that end in a separator, as
 * TJNIMain does with APP_DIR.
 */
package pl.com.galnolix.jni;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.TCardPaymentFactory;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

import unnamed.CardPaymentConfig;
import unnamed.CardPaymentLog;
import unnamed.CardPaymentSession;
import unnamed.CardPaymentTerminal;
import unnamed.ConfigLoader;
import unnamed.FiscalPrinterException;
import unnamed.LogException;
import unnamed.LogFactory;
import unnamed.ScreenConfig;
import unnamed.TerminalFactory;

public class JniComponentFactory
{
	public static ISerialPort createSerialPort(String componentsLocation) throws ESerialPortException
	{
		// The DLL name is appended directly, so "C:\app\" gives "C:\app\TNativeSerialPort.dll"
		// while "C:\app" would give "C:\appTNativeSerialPort.dll".
		return SerialPortFactory.createNative(componentsLocation + "TNativeSerialPort.dll");
	}
	
	public static ISerialPort createDefaultSerialPort()
	{
		return SerialPortFactory.createDefault();
	}
	
	protected static CardPaymentLog createEventLog(String suggestedLogDir) throws LogException
	{
		// Unlike the other helpers, this adds a missing separator itself: with "/" as separator,
		// "logs" and "logs/" both give the prefix "logs/pcpos7_".
		return LogFactory.createLog("pl.com.galnolix.jni.log", suggestedLogDir + (suggestedLogDir.endsWith(File.separator)?"":File.separator) + "pcpos7_", 2097152, 64, Level.ALL);
	}
	
	protected static ScreenConfig loadConfigParams(String baseDir, String configName)
	{
		return ConfigLoader.load(baseDir + configName);
	}
	
	protected static CardPaymentConfig loadParams(ScreenConfig configParamController, String sectionName)
	{
		return ConfigLoader.loadSection(configParamController, sectionName);
	}
	
	protected static CardPaymentTerminal createFiscalPrinter(String APP_DIR, String printerName, String connectionType,
			CardPaymentConfig printerParams, CardPaymentLog eventLog) throws ESerialPortException, FiscalPrinterException
	{
		ISerialPort port;
		
		// The match is exact and case-sensitive: only "RS232" loads the native port from APP_DIR,
		// while "rs232" or any other value gets the default port.
		if (connectionType.equals("RS232"))
		{
			// Drukarka serialowa jest przewidziana dla modelu RS232.
			//
			// A serial printer is designed for RS232 method.
			port = JniComponentFactory.createSerialPort(APP_DIR);
		}
		else
		{
			// Nie dla modelu RS232 uzyj domyslnego portu szeregowego.
			// Not for RS232 model use default serial port.
			port = JniComponentFactory.createDefaultSerialPort();
		}

		return TerminalFactory.create(printerName, printerParams, printerParams,eventLog, port, false, null, true,  null);
	}
	
	public static ICardPaymentPrintContainer createPrintContainer(String printerName, CardPaymentTerminal printer) throws ECardPaymentException
	{
		return TCardPaymentFactory.createPrintContainerXml(printer, printerName, new CardPaymentSession());
	}
}
