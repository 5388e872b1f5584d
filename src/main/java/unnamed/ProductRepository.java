/*
 * Reads products over one SqlConnection. find resolves a code or catalog number to a product id,
 * and findById loads the Product. load then gathers the Product row and its codes into a SaleLine.
 * ProductLookup goes through find and then findById, in that order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The products of the sale database: by id, by code or catalog number, and their sale data. */
public class ProductRepository {

    private final SqlConnection connection;

    ProductRepository(SqlConnection connection) {
        this.connection = connection;
    }

    public Product findById(DocumentId id) throws ProductException {
        return Product.load(connection, id);
    }

    /**
     * The product one of whose codes (table ProductCode, or its Barcode) is code, else the one
     * whose catalog number is catalog; null when there is none. Empty values match nothing.
     */
    DocumentId find(String catalog, String code) throws DocumentException {
        List<SqlParam> params = SqlParam.newParamList();
        // An empty value is bound as SQL NULL, and a comparison with NULL is never true, so that
        // branch of the query yields no row.
        params.add(SqlParam.stringParam("code", code == null || code.isEmpty() ? null : code));
        params.add(SqlParam.stringParam("catalog", catalog == null || catalog.isEmpty() ? null : catalog));
        // ORDER BY 2 sorts on the Pass column, so a ProductCode match (0) comes before a Barcode
        // match (1), and both come before a catalog match (2). Within one pass the order is not
        // fixed.
        Struct row = SqlParam.querySingle(connection, "SELECT ProductId, 0 AS Pass FROM ProductCode WHERE Code = :code"
                + " UNION ALL SELECT ProductId, 1 FROM Product WHERE Barcode = :code"
                + " UNION ALL SELECT ProductId, 2 FROM Product WHERE Catalog = :catalog ORDER BY 2", params, null, false);
        return row == null ? null : row.getDocumentId("ProductId");
    }

    /** The product's sale data (its Product row) and its codes. */
    SaleLine load(Product product) throws DocumentException {
        List<SqlParam> params = SqlParam.newParamList();
        // The same parameter list, bound to this product's id, serves both queries below.
        params.add(SqlParam.intParam("id", product.getId().intValue()));
        Struct row = SqlParam.querySingle(connection, "SELECT * FROM Product WHERE ProductId = :id", params, null, false);
        List<ProductCode> codes = new ArrayList<>();
        StructIterator it = SqlParam.query(connection, "SELECT Code, Quantity FROM ProductCode WHERE ProductId = :id ORDER BY Code",
                params, null, false);
        // The finally block closes the iterator even when reading a row throws.
        try {
            while (it.next()) {
                // Codes whose Quantity is zero or less are kept here; ProductSearch.getQuantity
                // passes over them.
                codes.add(new ProductCode(it.current().getString("Code"), AmountParser.fromDecimal(it.current().getDecimal("Quantity"))));
            }
        } finally {
            it.close();
        }
        return new SaleLine(product, row, codes);
    }
}
