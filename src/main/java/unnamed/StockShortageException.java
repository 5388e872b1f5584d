/*
 * Reports ITEM_STOCK_SHORTAGE with the shortage's joined text as the message.
 */
package unnamed;

/** A line asks for more than the stock has. */
public class StockShortageException extends ItemException {

	public StockShortageException(StockShortage shortage) {
		super(ItemError.ITEM_STOCK_SHORTAGE, shortage.toString());
	}
}
