/*
 * Turns a ProductSearch into a receipt line. ProductRepository.find picks the product id, and
 * SaleFactory.loadProduct builds its SaleLine. The SaleItem2's item is then replaced by a fresh
 * line that holds the product and the searched quantity. The found SaleLine is kept for
 * getProduct.
 */
package unnamed;

/**
 * Finds products for one sale line. A product found is put on a new line of the receipt at the
 * quantity searched for; an active line is then accepted into the receipt at once, unless the
 * search asks for details only.
 */
public class ProductLookup {

    private final SaleItem2 line;
    private SaleLine product;

    ProductLookup(SaleItem2 line) {
        this.line = line;
    }

    /** option NO: the first product the code or catalog number matches is taken. */
    public LookupResult find(String catalog, ProductSearch search, SearchOption option, boolean silent)
            throws Exception {
        ProductRepository products = SaleFactory.getDatabase().getProductRepository();
        DocumentId id = products.find(catalog, search.code);
        // A missing product leaves the SaleItem2's line and the previously found product as they
        // were.
        if (id == null) {
            return LookupResult.PRODUCT_NOT_FOUND;
        }
        product = SaleFactory.loadProduct(products.findById(id));
        search.found(product);
        // newLine gives the line its own ref but does not put it among the receipt's lines.
        line.item = line.receipt.newLine();
        line.item.setProduct(product.product);
        line.addQuantity(new Money(search.getQuantity(product).toBigDecimal()));
        if (line.active && !search.infoOnly) {
            line.silent = silent;
            line.checkAdditionalItems();
        }
        return LookupResult.PRODUCT_FOUND;
    }

    public SaleLine getProduct() {
        return product;
    }
}
