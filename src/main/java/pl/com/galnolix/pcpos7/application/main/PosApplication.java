/*
 * Gives sale code its settings, logger and database through static calls. getSettings loads
 * pcpos7.conf through ApplicationMain when nothing has been read yet. It keeps one SaleSettings
 * and rebuilds it whenever ApplicationMain holds a different config object. The mode checks call
 * getSettings every time, so they always see the current config.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.logging.Logger;

import unnamed.AppContext;
import unnamed.ApplicationContext;
import unnamed.DocumentException;
import unnamed.SaleDatabase;

/** The POS application as the sale sees it: its settings, context and sale log. */
public class PosApplication {

	private static SaleSettings settings;
	private static final Logger saleLog = Logger.getLogger("pcpos7.sale");

	/** The [Sale] settings of the pcpos7.conf that ApplicationMain read (else the working folder's). */
	public static synchronized SaleSettings getSettings() {
		if (ApplicationMain.getSettings() == null)
			ApplicationMain.configure("pcpos7.conf");
		// Compared by identity: a freshly read config replaces the cached settings even when its
		// contents are equal.
		if (settings == null || settings.config != ApplicationMain.getSettings())
			settings = new SaleSettings(ApplicationMain.getSettings());
		return settings;
	}

	public static AppContext getAppContext() {
		return AppContext.getInstance();
	}

	public static boolean isExternalOperatorMode() {
		return getSettings().externalOperator;
	}

	public static boolean isAirlineMode() {
		return getSettings().airline;
	}

	public static Logger getSaleLog() {
		return saleLog;
	}

	/** The application's database (the sale database of [Database]). */
	public static SaleDatabase getDatabase() throws DocumentException {
		return ApplicationContext.getDatabase();
	}
}
