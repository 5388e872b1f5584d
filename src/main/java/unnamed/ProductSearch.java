/*
 * Carries one front-end request through ProductLookup. The catalog number and code feed
 * ProductRepository.find, found fills in a missing name, and getQuantity decides how much the new
 * line sells. The packing string is fixed at construction and also decides infoOnly and the
 * comment text.
 */
package unnamed;

/**
 * What the front end asks for: a product by catalog number or by code, the name it shows, and its
 * packing, the number of units to sell ("" sells what one scan of the code sells). Packing "0"
 * sells nothing and asks for the product's details only.
 */
public class ProductSearch {

    private final ReceiptContext context;
    final String catalog;
    final String code;
    private String name;
    private final String packing;
    public boolean infoOnly;

    public ProductSearch(ReceiptContext context, String catalog, String code, String name, String packing) {
        this.context = context;
        this.catalog = catalog;
        this.code = code;
        this.name = name;
        // Null becomes the empty string and surrounding spaces are trimmed, so " 6 " and "6" count
        // the same.
        this.packing = packing == null ? "" : packing.trim();
        // Only exactly "0" after trimming sets infoOnly; "0.0" or "00" do not.
        infoOnly = this.packing.equals("0");
    }

    /** The name the front end gave, else the name of the product found. */
    public String getName() {
        return name;
    }

    void found(SaleLine product) {
        if (name == null || name.isEmpty()) {
            name = product.getName();
        }
    }

    public String getUnitName(SaleLine product) {
        return product.getUnit().getName();
    }

    /** The packing if it names units, else what one scan of the code sells, else one unit. */
    public Amount getQuantity(SaleLine product) {
        // With packing "6", the quantity is whatever AmountParser.parse makes of "6", whatever the
        // scanned code's own quantity is.
        if (!packing.isEmpty() && !infoOnly) {
            return AmountParser.parse(packing);
        }
        for (ProductCode c : product.getCodes()) {
            // The stored code must equal the searched one exactly. Coupon codes (zero or less) are
            // passed over, so a coupon scan with no packing sells one unit.
            if (c.getCode().equals(code) && c.getQuantity().isPositive()) {
                return c.getQuantity();
            }
        }
        return AmountParser.ONE;
    }

    public boolean isAddition(SaleLine product) {
        return product.isAddition();
    }

    public String getDescription(SaleLine product) {
        return product.getDescription();
    }

    /** For a packing of several units, the packing in the customer's language. */
    public String getComment(SaleLine product) {
        if (packing.isEmpty() || infoOnly) {
            return "";
        }
        // With packing "6", the result is the translated label, a space, "6", a space and the
        // unit's name.
        return Messages.forLanguage(context.getLanguage()).get("TPosHTSCReceipt.Opakowanie") + " " + packing + " "
                + product.getUnit().getName();
    }

    /** The code as shown to the customer, without the spaces a scanner may add. */
    public static String formatCode(String code) {
        return code == null ? "" : code.trim();
    }
}
