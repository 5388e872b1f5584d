/*
 * Turns a document Struct into PozDok rows. readLines fills one ParamMap per DocItems entry.
 * completeLines numbers missing positions and derives missing netto prices from Towar, and keeps
 * the connection. writeLines then inserts the lines and their PozDokWart values over that
 * connection. The calls must come in this order, since writeLines uses the connection and
 * positions that completeLines sets. The setters supply the stored header, price list, attachments
 * and reservations beforehand.
 */
package unnamed;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds a document being saved from its Struct: the header parameters (Dok columns) and the lines
 * (PozDok) with their prices. readLines() reads the lines, completeLines(conn) completes them
 * from the items, DocumentSession writes the header, writeLines() writes the lines and getResult()
 * gives the result. With docId > 0
 * the stored document is updated; a later part (Part > 0) adds its lines to the stored ones.
 */
public class DocumentBuilder {

    /**
     * Public and mutable; writeLines and getResult use whatever value it holds when they run.
     */
    public int docId;
    final Struct document;
    final ParamMap params;
    /**
     * Shop retail prices by item id, the last fallback for a line's brutto price.
     */
    private final HashMap<Integer, Amount> retailPrices;
    /**
     * Stock by item id, stored as the line's Stan.
     */
    private final HashMap<Integer, Amount> itemQuantities;
    final DocumentContext context;
    private final Integer userId;
    private final boolean newFormat;
    /**
     * Non-null only for an update; writeLines then replaces the stored lines when part is 0.
     */
    OrderRecord stored;
    ShopLink shopLink;
    private PriceList priceList;
    private Attachments attachments;
    private Reservations reservations;
    /**
     * One ParamMap per document item; writeLines binds every key as an SQL parameter.
     */
    final ArrayList<ParamMap> lines = new ArrayList<ParamMap>();
    /**
     * Set by completeLines and used by writeLines and writeValue, which take no connection of
     * their own.
     */
    SqlConnection conn;
    /**
     * 0 for a whole document or its first part; readLines sets it from Part.
     */
    private int part;
    /** True when stock reserved by lines no longer on the document was given back. */
    boolean cancelled;

    /**
     * userId is the operator when the document names none; with newFormat the purchase price is
     * read from CorrectedPurchasePriceNetto, else from PurchasePriceNetto.
     */
    public DocumentBuilder(int docId, Struct document, ParamMap params, HashMap<Integer, Amount> retailPrices, HashMap<Integer, Amount> itemQuantities, DocumentContext context, Integer userId, boolean newFormat) {
        this.docId = docId;
        this.document = document;
        this.params = params;
        this.retailPrices = retailPrices;
        this.itemQuantities = itemQuantities;
        this.context = context;
        this.userId = userId;
        this.newFormat = newFormat;
    }

    /** The stored header of the document updated. */
    public void setStored(OrderRecord stored) {
        this.stored = stored;
    }

    public void setShopLink(ShopLink shopLink) {
        this.shopLink = shopLink;
    }

    /** The retail prices stored with the document: items already on it keep theirs. */
    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }

    public void setAttachments(Attachments attachments) {
        this.attachments = attachments;
    }

    public void setReservations(Reservations reservations) {
        this.reservations = reservations;
    }

    /**
     * Reads the lines: item, position, quantity, purchase price, retail price brutto (the item's,
     * else the stored one, else the shop's), stock, and the values kept with a line.
     */
    public void readLines() throws DocumentException {
        // A missing Part counts as 0, the first part.
        part = document.hasValue("Part") ? document.getInt("Part") : 0;
        // Only the first part sets the operator, and only when params has none, so an explicit
        // UzId wins over userId.
        if (part == 0 && params.get("UzId") == null) {
            params.put("UzId", userId);
        }
        JsonArray items = document.getArray("DocItems");
        for (int i = 0; i < items.size(); i++) {
            Struct item = (Struct) items.get(i);
            // ExternalId must be a numeric string; Integer.valueOf throws NumberFormatException
            // otherwise.
            int itemId = Integer.valueOf(item.getString("ExternalId"));
            // Brutto comes from the item's own RetailPriceBrutto, then the stored price list, then
            // the shop price: with no item price and a list entry of 4.99, the line gets 4.99 even
            // if the shop price is 5.49.
            Amount brutto = item.hasValue("RetailPriceBrutto") ? AmountParser.fromDecimal(item.getDecimal("RetailPriceBrutto"))
                    : priceList != null && priceList.containsKey(itemId) ? priceList.get(itemId) : AmountParser.valueOf(retailPrices.get(itemId));
            // CenaDetNetto stays null when the item gives none, and completeLines then derives it;
            // a null ReceiptItemId or BasePrice is later skipped by writeValue.
            lines.add(new ParamMap().put("TowId", itemId).put("Kolejnosc", item.getInt("ExternalPossition"))
                    .put("Ilosc", AmountParser.fromDecimal(item.getDecimal("Quantity")))
                    .put("CenaZak", AmountParser.fromDecimal(item.getDecimal(newFormat ? "CorrectedPurchasePriceNetto" : "PurchasePriceNetto")))
                    .put("CenaDetBrutto", brutto).put("CenaDetNetto", item.getDecimal("RetailPriceNetto"))
                    .put("Stan", AmountParser.valueOf(itemQuantities.get(itemId)))
                    .put("ReceiptItemId", item.getDecimal("ReceiptItemId")).put("BasePrice", item.getDecimal("BasePrice")));
        }
    }

    /**
     * Completes the lines: positions (a later part continues after the stored lines) and, from the
     * items' VAT rates, the retail price netto. An unknown item is an error.
     */
    public void completeLines(SqlConnection conn) throws DocumentException {
        this.conn = conn;
        int next = 0;
        // Only a later part of a stored document continues after MAX(Kolejnosc); otherwise new
        // positions start at 1.
        if (part > 0 && docId > 0) {
            Struct row = SqlParam.querySingle(conn, "SELECT MAX(Kolejnosc) AS Ost FROM PozDok WHERE DokId = :DokId", ShopRepository.list("DokId", docId), null, false);
            // MAX over no rows yields NULL, which is read here as 0.
            next = row.getInt("Ost") == null ? 0 : row.getInt("Ost");
        }
        // Each distinct item id is looked up once, in a single IN query.
        HashSet<Integer> ids = new HashSet<Integer>();
        for (ParamMap line : lines) {
            ids.add(line.getInt("TowId"));
        }
        ArrayList<SqlParam> idParams = SqlParam.newParamList();
        // A missing VAT rate comes back as 0, so a null here means only that the item is absent
        // from Towar.
        HashMap<Integer, Amount> rates = PriceLookup.read(conn, "SELECT TowId, COALESCE(Stawka, 0) AS Wartosc FROM Towar WHERE TowId" + PriceLookup.in(ids, idParams), idParams, false);
        for (ParamMap line : lines) {
            Amount rate = rates.get(line.getInt("TowId"));
            if (rate == null) {
                throw new DocumentException("Brak towaru o id = " + line.getInt("TowId"));
            }
            if (line.get("Kolejnosc") == null) {
                // Positions given by the document are kept; only missing ones are numbered, so
                // after a stored maximum of 4 the first unnumbered line gets 5.
                line.put("Kolejnosc", ++next);
            }
            if (line.get("CenaDetNetto") == null) {
                Amount brutto = (Amount) line.get("CenaDetBrutto");
                // The rate is added to DIVISOR, so a rate of 0 leaves netto equal to brutto, to 4
                // places.
                line.put("CenaDetNetto", brutto.multiply(AmountParser.DIVISOR).divide(AmountParser.DIVISOR.add(rate), 4));
            }
        }
    }

    /**
     * Writes the lines and the values kept with them. An update of the first part replaces the
     * stored lines and gives back the reservations of positions no longer there. Attachments that
     * the document carries replace the stored ones.
     */
    public void writeLines() throws DocumentException {
        // The new lines' positions decide which reserved positions are still on the document.
        HashSet<Integer> positions = new HashSet<Integer>();
        for (ParamMap line : lines) {
            positions.add(line.getInt("Kolejnosc"));
        }
        // Only an update of the first part deletes the stored values and lines; a later part
        // appends beside them.
        if (stored != null && part == 0) {
            // Values are deleted before the lines they belong to.
            SqlParam.execute(conn, "DELETE FROM PozDokWart WHERE DokId = :DokId", ShopRepository.list("DokId", docId), "", false);
            SqlParam.execute(conn, "DELETE FROM PozDok WHERE DokId = :DokId", ShopRepository.list("DokId", docId), "", false);
            for (Struct row : reservations == null ? new Reservations() : reservations) {
                // Reserved positions 1, 2 and 3 with new lines at 1 and 3 release position 2 and
                // set cancelled.
                if (!positions.contains(row.getInt("Kolejnosc"))) {
                    Reservations.release(conn, docId, row.getInt("Kolejnosc"), false);
                    cancelled = true;
                }
            }
        }
        for (ParamMap line : lines) {
            // DokId goes into the map so it is bound with the other keys.
            line.put("DokId", docId);
            ArrayList<SqlParam> values = SqlParam.newParamList();
            // Every key becomes a DECIMAL parameter, including ReceiptItemId and BasePrice, which
            // this INSERT does not name.
            for (String name : line.keys()) {
                values.add(new SqlParam(name, line.get(name), Types.DECIMAL));
            }
            SqlParam.execute(conn, "INSERT INTO PozDok (DokId, Kolejnosc, TowId, Ilosc, CenaZak, CenaDetNetto, CenaDetBrutto, Stan)"
                    + " VALUES (:DokId, :Kolejnosc, :TowId, :Ilosc, :CenaZak, :CenaDetNetto, :CenaDetBrutto, :Stan)", values, "", false);
            // ReceiptItemId is stored as it is and BasePrice times 10000, so 2.50 becomes 25000.
            writeValue(line, "ReceiptItemId", DocItemRepository.RECEIPT_ITEM, 1);
            writeValue(line, "BasePrice", DocItemRepository.BASE_PRICE, 10_000);
        }
        // Attachments are written only when the document carries them; otherwise the stored ones
        // stay as they are.
        if (document.hasValue("Attachments")) {
            (attachments == null ? new Attachments() : attachments).write(conn, docId, document.getArray("Attachments"));
        }
    }

    private void writeValue(ParamMap line, String name, int kind, int factor) throws DocumentException {
        // A null value writes no row.
        if (line.get(name) != null) {
            ArrayList<SqlParam> values = ShopRepository.list("DokId", docId);
            values.add(SqlParam.intParam("Kolejnosc", line.getInt("Kolejnosc")));
            values.add(SqlParam.intParam("Znaczenie", kind));
            values.add(new SqlParam("Wartosc", AmountParser.valueOf(line.get(name)).multiply(AmountParser.of(factor)), Types.DECIMAL));
            SqlParam.execute(conn, "INSERT INTO PozDokWart (DokId, Kolejnosc, Znaczenie, Wartosc) VALUES (:DokId, :Kolejnosc, :Znaczenie, :Wartosc)", values, "", false);
        }
    }

    /** The result of the save: {Aktywny, DocId, ExtDokId, TypDok}. */
    public ParamMap getResult(int docType) {
        // Aktywny is always 1 on this path.
        return result(docId, 1, docType);
    }

    static ParamMap result(int docId, int active, int docType) {
        // DocId and ExtDokId both get docId as text.
        return new ParamMap().put("Aktywny", active).put("DocId", String.valueOf(docId)).put("ExtDokId", String.valueOf(docId)).put("TypDok", docType);
    }
}
