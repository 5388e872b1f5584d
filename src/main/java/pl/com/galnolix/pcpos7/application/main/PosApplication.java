package pl.com.galnolix.pcpos7.application.main;

import java.util.logging.Logger;

import unnamed.AppContext;
import unnamed.ApplicationContext;
import unnamed.DocumentException;
import unnamed.SaleDatabase;
import unnamed.ScreenConfig;

/** The POS application as the sale sees it: its settings, context and sale log. */
public class PosApplication {

	private static final SaleSettings settings = new SaleSettings(new ScreenConfig("pcpos7.conf"));
	private static final Logger saleLog = Logger.getLogger("pcpos7.sale");

	public static SaleSettings getSettings() {
		return settings;
	}

	public static AppContext getAppContext() {
		return AppContext.getInstance();
	}

	public static boolean isExternalOperatorMode() {
		return settings.externalOperator;
	}

	public static boolean isAirlineMode() {
		return settings.airline;
	}

	public static Logger getSaleLog() {
		return saleLog;
	}

	/** The application's database (the sale database of [Database]). */
	public static SaleDatabase getDatabase() throws DocumentException {
		return ApplicationContext.getDatabase();
	}
}
