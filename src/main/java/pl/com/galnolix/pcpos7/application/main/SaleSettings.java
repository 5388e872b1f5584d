/*
 * Reads every [Sale] key once, in the constructor, into final fields. A changed config therefore
 * takes effect only through a new instance, which PosApplication makes when the config object
 * changes.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.ScreenConfig;
import unnamed.StockMode;

/** The sale settings of section [Sale] of pcpos7.conf ("1" switches a flag on). */
public class SaleSettings {

	private final boolean itemDisplay, additionalSales, stockCheck;
	final boolean externalOperator, airline;
	private final StockMode stockMode;
	final ScreenConfig config;

	SaleSettings(ScreenConfig config) {
		this.config = config;
		// Only the exact text "1" turns a flag on; "true", "yes", " 1" or a missing key leave it
		// off.
		itemDisplay = "1".equals(config.getParam("Sale", "ItemDisplay", "0"));
		additionalSales = "1".equals(config.getParam("Sale", "AdditionalSales", "0"));
		stockCheck = "1".equals(config.getParam("Sale", "StockCheck", "0"));
		externalOperator = "1".equals(config.getParam("Sale", "ExternalOperator", "0"));
		airline = "1".equals(config.getParam("Sale", "Airline", "0"));
		// Enum.valueOf is exact and case-sensitive: any value that is not precisely a constant
		// name of StockMode throws IllegalArgumentException from this constructor.
		stockMode = StockMode.valueOf(config.getParam("Sale", "StockMode", "NO"));
	}

	public boolean isItemDisplayEnabled() {
		return itemDisplay;
	}

	public boolean isAdditionalSalesEnabled() {
		return additionalSales;
	}

	public boolean isStockCheckEnabled() {
		return stockCheck;
	}

	/** NO, YES or INFO: the mode of the stock service AppContext.open makes. */
	public StockMode getStockMode() {
		return stockMode;
	}
}
