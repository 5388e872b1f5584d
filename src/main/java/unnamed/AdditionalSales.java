/*
 * Reads the ids of the AdditionalSale table afresh on each call, through the connection AppContext
 * gave it.
 */
package unnamed;

import java.util.HashSet;

/** The product groups whose sale adds an additional-sale line (table AdditionalSale). */
public class AdditionalSales {

	private final SqlConnection connection;

	AdditionalSales(SqlConnection connection) {
		this.connection = connection;
	}

	public HashSet<DocumentId> getArticleIds() throws DocumentException {
		return AppContext.ids(connection, "SELECT ArticleId FROM AdditionalSale");
	}
}
