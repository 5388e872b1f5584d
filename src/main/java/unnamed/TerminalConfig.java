/*
 * Reads every PeP setting once, in the constructor, through get, which lets the service's section
 * override the application's. The results are kept in final fields together with the printer,
 * loggers and report path passed in. Numbers are parsed on the spot, so a value that is not a
 * whole number makes construction throw. With SSL, the key store is loaded here too.
 */
package unnamed;

import java.io.File;

import javax.net.SocketFactory;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;

/**
 * What one PeP transaction needs: the terminal's address and timeouts (in ms), the printer and the
 * report's log and file. The keys are read from the [PeP] section of the application's settings,
 * then from the section the service was given ([UposEft] in the bridge).
 */
class TerminalConfig {

	/** host:port of the terminal. */
	final String address;
	final CardPaymentLog logger;
	final int connectTimeout;
	final int readTimeout;
	final int retryDelay;
	final int transactionTimeout;
	/** Plain TCP, or SSL when PeP_Protocol=SSL. */
	final SocketFactory socketFactory;
	final String encoding;
	final boolean cashbackEnabled;
	final boolean logDeclines;
	final ICardPaymentPrintContainer printer;
	final CardPaymentTerminal printerModel;
	final CardPaymentConfig printerSettings;
	final CardPaymentLog reportLogger;
	final CardPaymentConfig reportConfig;
	final String reportFile;

	TerminalConfig(CardPaymentConfig cfg, CardPaymentConfig pep, ICardPaymentPrintContainer printer, CardPaymentTerminal term,
			CardPaymentLog logger, CardPaymentLog reportLogger, String reportsPath) throws Exception {
		this.address = get(cfg, pep, "PeP_Host", "127.0.0.1") + ":" + get(cfg, pep, "PeP_Port", "7000");
		this.logger = logger;
		this.connectTimeout = Integer.parseInt(get(cfg, pep, "PeP_ConnectTimeout", "5000"));
		this.readTimeout = Integer.parseInt(get(cfg, pep, "PeP_ReadTimeout", "120000"));
		this.retryDelay = Integer.parseInt(get(cfg, pep, "PeP_RetryDelay", "1000"));
		this.transactionTimeout = Integer.parseInt(get(cfg, pep, "PeP_TransactionTimeout", "60000"));
		// Any value other than SSL, compared without case, keeps plain sockets. For SSL the key
		// store file is loaded here, so a missing file or wrong password fails construction.
		this.socketFactory = get(cfg, pep, "PeP_Protocol", "TCP").equalsIgnoreCase("SSL")
				? TerminalLink.sslContext(keyStore(cfg, pep), get(cfg, pep, "PeP_KeyStorePassword", "")).getSocketFactory()
				: SocketFactory.getDefault();
		this.encoding = get(cfg, pep, "PeP_Encoding", "windows-1250");
		this.cashbackEnabled = NumberUtil.toBoolean(get(cfg, pep, "PeP_Cashback", "F"));
		this.logDeclines = NumberUtil.toBoolean(get(cfg, pep, "PeP_LogDeclines", "T"));
		this.printer = printer;
		this.printerModel = term;
		this.printerSettings = cfg;
		this.reportLogger = reportLogger;
		this.reportConfig = cfg;
		// The file name carries the construction time to the second, so each configuration names a
		// new report file.
		this.reportFile = reportsPath + File.separator + "PeP_" + Clock.now().format("yyyyMMdd_HHmmss") + ".xml";
	}

	/** The terminal keeps its last record, so it can always be asked for it. */
	boolean isLastTransactionAvailable() {
		return true;
	}

	static String get(CardPaymentConfig cfg, CardPaymentConfig pep, String key, String def) {
		String value = cfg.getString(key, def);
		// pep is read with cfg's value as its default, so pep wins. With cfg PeP_Port=7001 and no
		// port in pep, the result is 7001; with both missing it is the default.
		return pep == null ? value : pep.getString(key, value);
	}

	/** A relative key store lives beside pcpos7.conf. */
	static String keyStore(CardPaymentConfig cfg, CardPaymentConfig pep) {
		File file = new File(get(cfg, pep, "PeP_KeyStore", "pep.p12"));
		return file.isAbsolute() ? file.getPath() : new File(cfg.getFolder(), file.getPath()).getPath();
	}
}
