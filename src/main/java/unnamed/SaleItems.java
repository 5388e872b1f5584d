/*
 * Gives an item view over the receipt lines of one SaleDocument. The list of main lines is rebuilt
 * on every call, so an index always refers to the receipt as it is now. A main line is one that is
 * not removed and whose group equals its own ref id. addItem and get both create SaleItem2
 * instances from the document's settings, and get also passes the line's position in the full
 * receipt list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a sale as items: each item is a main line of the receipt, with the ingredients or
 * components of its group; removed lines are not items. Lines are edited through SaleItem2.
 */
public class SaleItems {

    private final SaleDocument sale;

    SaleItems(SaleDocument sale) {
        this.sale = sale;
    }

    /** A new line to enter a product on. */
    public SaleItem addItem(boolean stornoAllowed) {
        SaleItem2 item = (SaleItem2) SaleItem2.create(sale.receipt, sale.state, null, null, sale.alternateMode,
                sale.stockCheck, sale.fiscalPrinter, sale, stornoAllowed, sale.discountAllowed, null, null, null, null, null,
                sale.lotMode, sale.printPending, sale.ingredientMode, sale.fixedPrice, sale.lotTracking,
                sale.zeroValueAllowed, sale.priceEditable, sale.fromAccepted, sale.printMode, LotMode.NO, "",
                sale.orderFlag, sale.loaded);
        item.setApplyLoyalty(sale.applyLoyalty);
        return item;
    }

    public int size() {
        return mainLines().size();
    }

    /** The item at this index, opened for editing with its group. */
    public SaleItem get(int index) throws SaleException {
        try {
            ReceiptLine line = mainLines().get(index);
            // Example: lines A (ref 1, group 1), B (ref 2, group 1) and C (ref 3, group 3) give
            // main lines A and C, so get(1) opens C at receipt position 2.
            return SaleItem2.create(sale.receipt, sale.state, null, null, sale.receipt.lines.indexOf(line),
                    sale.stockCheck, sale.fiscalPrinter, sale, true, sale.discountAllowed, null, null, null, null, null, sale.lotMode,
                    sale.printPending, sale.ingredientMode, sale.fixedPrice, sale.lotTracking, sale.zeroValueAllowed,
                    sale.priceEditable, sale.printMode, LotMode.NO, line.getNote().toString(), sale.orderFlag);
        } catch (ItemException | IndexOutOfBoundsException e) {
            throw new SaleException("Brak pozycji paragonu nr " + index, e);
        }
    }

    /** Removes the item with its group: storno keeps the lines on the receipt marked removed. */
    public void remove(int index, boolean storno) {
        // An index out of range throws IndexOutOfBoundsException here, without being wrapped.
        int group = mainLines().get(index).group;
        // Iterates over a copy because lines are removed from the receipt list inside the loop;
        // storno instead marks the group's main line removed, which drops it from mainLines.
        for (ReceiptLine line : new ArrayList<>(sale.receipt.lines)) {
            if (line.group == group) {
                if (storno) {
                    line.removed = true;
                } else {
                    sale.receipt.lines.remove(line);
                }
            }
        }
    }

    private List<ReceiptLine> mainLines() {
        List<ReceiptLine> lines = new ArrayList<>();
        for (ReceiptLine line : sale.receipt.lines) {
            if (!line.removed && line.group == line.getRef().getId()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
