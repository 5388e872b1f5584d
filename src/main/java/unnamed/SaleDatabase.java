/*
 * Opens one SqlConnection and shares it with AppContext and with a ProductRepository.
 */
package unnamed;

import java.sql.SQLException;

/** The sale database that [Database] of pcpos7.conf names; the stock and lots of AppContext run on it too. */
public class SaleDatabase implements DocumentReader {

    final SqlConnection connection;
    private final ProductRepository products;

    SaleDatabase(String url, String user, String password) throws DocumentException {
        try {
            connection = new SqlConnection(url, user, password);
        } catch (SQLException e) {
            // A failed connect becomes a DocumentException that carries the URL and the driver's
            // message.
            throw new DocumentException("Brak połączenia z bazą danych " + url + ": " + e.getMessage(), e);
        }
        // AppContext is opened on this connection before the repository is built, so both work on
        // the same connection.
        AppContext.getInstance().open(connection);
        products = new ProductRepository(connection);
    }

    @Override
    public SqlConnection getConnection() {
        return connection;
    }

    public ProductRepository getProductRepository() {
        return products;
    }
}
