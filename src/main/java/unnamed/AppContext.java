/*
 * A process-wide holder of the sale's stock, lot and additional-sales services. Each service
 * starts on a null connection. open replaces all three with new objects on the given database, so
 * references taken before open still point at the old ones.
 */
package unnamed;

import java.util.HashSet;
import java.util.logging.Logger;

import pl.com.galnolix.pcpos7.application.main.PosApplication;

/**
 * The sale's services over the application's database: stock, lots and the additional-sales
 * list. Until open is called there is no database and the stock mode is NO.
 */
public class AppContext {

	private static final AppContext instance = new AppContext();
	private static final Logger logger = Logger.getLogger("pcpos7");

	SqlConnection database;
	private StockService stock = new StockService(null, StockMode.NO);
	private LotManager lotManager = new LotManager(null);
	private AdditionalSales additionalSales = new AdditionalSales(null);

	public static AppContext getInstance() {
		return instance;
	}

	public static Logger getLogger() {
		return logger;
	}

	/** Puts the services on this database, the stock in the mode the settings give. */
	public void open(SqlConnection database) {
		// The stock mode comes from PosApplication.getSettings, which may first load pcpos7.conf
		// if nothing has been configured yet.
		open(database, PosApplication.getSettings().getStockMode());
	}

	void open(SqlConnection database, StockMode stockMode) {
		this.database = database;
		stock = new StockService(database, stockMode);
		lotManager = new LotManager(database);
		additionalSales = new AdditionalSales(database);
	}

	public StockService getStock() {
		return stock;
	}

	public LotManager getLotManager() {
		return lotManager;
	}

	public AdditionalSales getAdditionalSales() {
		return additionalSales;
	}

	/** The ids in the first column of a query. */
	static HashSet<DocumentId> ids(SqlConnection connection, String sql) throws DocumentException {
		HashSet<DocumentId> ids = new HashSet<>();
		StructIterator it = SqlParam.query(connection, sql, SqlParam.newParamList(), null, false);
		while (it.next())
			ids.add(DocumentIds.getInstance().get(it.current().getInt(it.current().keys().iterator().next())));
		it.close();
		return ids;
	}
}
