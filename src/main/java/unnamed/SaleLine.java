/*
 * Read-only view that joins a Product with its database row. Code, name and unit come from the
 * product. Quantity step, tax symbol, linked product id, surcharge flag and description come from
 * named row columns. The quantity is always one.
 */
package unnamed;

import java.util.List;

/**
 * A product as the self-checkout shows it: one unit of it, with its unit, tax symbol, the step its
 * quantity is shown in, the product sold with it (LinkedProductId), whether it is a surcharge
 * (Addition), its description and its codes.
 */
public class SaleLine {

    final Product product;
    private final Struct row;
    private final List<ProductCode> codes;

    SaleLine(Product product, Struct row, List<ProductCode> codes) {
        this.product = product;
        this.row = row;
        this.codes = codes;
    }

    public String getCode() {
        return product.getBarcode();
    }

    public String getName() {
        return product.getName();
    }

    public Unit getUnit() {
        return new Unit(product.getUnit());
    }

    public Amount getQuantity() {
        return AmountParser.ONE;
    }

    public Amount getQuantityStep() {
        // The step is read from the row as a decimal and converted to an Amount.
        return AmountParser.fromDecimal(row.getDecimal("QuantityStep"));
    }

    public TaxRate getTaxRate() {
        return new TaxRate(row.getString("TaxSymbol"));
    }

    public DocumentId getLinkedProductId() {
        Integer id = row.getInt("LinkedProductId");
        // A null LinkedProductId column is looked up as id 0.
        return DocumentIds.getInstance().get(id == null ? 0 : id);
    }

    public List<ProductCode> getCodes() {
        return codes;
    }

    boolean isAddition() {
        // A null column counts as false.
        return Boolean.TRUE.equals(row.getBoolean("Addition"));
    }

    String getDescription() {
        String d = row.getString("Description");
        // A null description reads as an empty string.
        return d == null ? "" : d;
    }

    public static class Unit {

        private final String name;

        Unit(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class TaxRate {

        private final String symbol;

        TaxRate(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }
    }
}
