/*
 * A plain mutable bean with a getter and setter for every field. Nothing is validated, and until
 * set, each field is null, zero or false.
 */
package unnamed;

/** One product line of a self-checkout receipt as the front end sees it. */
public class ItemReceipt {
    private int id;
    private String name;
    private String code;
    private String unit;
    /**
     * The setters assign the Amount references exactly as passed, without rounding or checking
     * them.
     */
    private Amount quantity;
    private Amount roundedQuantity;
    private Amount value;
    private String taxSymbol;
    private Amount discount;
    private Amount addition;
    private String description;
    private String comment;
    private boolean additionFlag;
    private boolean infoOnly;
    /**
     * Refers to another ItemReceipt; nothing here checks where that link points.
     */
    private ItemReceipt linkedItem;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public Amount getQuantity() { return quantity; }
    public void setQuantity(Amount quantity) { this.quantity = quantity; }
    public Amount getRoundedQuantity() { return roundedQuantity; }
    public void setRoundedQuantity(Amount roundedQuantity) { this.roundedQuantity = roundedQuantity; }
    public Amount getValue() { return value; }
    public void setValue(Amount value) { this.value = value; }
    public String getTaxSymbol() { return taxSymbol; }
    public void setTaxSymbol(String taxSymbol) { this.taxSymbol = taxSymbol; }
    public Amount getDiscount() { return discount; }
    public void setDiscount(Amount discount) { this.discount = discount; }
    public Amount getAddition() { return addition; }
    public void setAddition(Amount addition) { this.addition = addition; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public boolean isAdditionFlag() { return additionFlag; }
    public void setAdditionFlag(boolean additionFlag) { this.additionFlag = additionFlag; }
    public boolean isInfoOnly() { return infoOnly; }
    public void setInfoOnly(boolean infoOnly) { this.infoOnly = infoOnly; }
    public ItemReceipt getLinkedItem() { return linkedItem; }
    public void setLinkedItem(ItemReceipt linkedItem) { this.linkedItem = linkedItem; }
}
