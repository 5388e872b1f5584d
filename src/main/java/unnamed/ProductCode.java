/*
 * Holds one code of a product with the quantity a scan of it sells. ProductRepository.load builds
 * these from the ProductCode table, and ProductSearch.getQuantity reads them.
 */
package unnamed;

/**
 * A barcode of a product and the quantity one scan of it sells; zero or less marks a coupon code
 * printed on the product.
 */
public class ProductCode {

    private final String code;
    private final Amount quantity;

    ProductCode(String code, Amount quantity) {
        this.code = code;
        this.quantity = quantity;
    }

    /** A product code is a barcode; this reads it as one. */
    public ProductCode getBarcode() {
        // Returns this same object, not a copy.
        return this;
    }

    public String getCode() {
        return code;
    }

    public Amount getQuantity() {
        return quantity;
    }
}
