/*
 * Turns an incoming document structure, with header fields and a DocItems array, into stored
 * database records, and keeps item prices in step with purchase documents. The public save methods
 * all follow one pipeline. They resolve the document id, choose gross or net retail pricing, look
 * up prices and stock for the referenced items, and fill a ParamMap of header values. They then
 * hand everything to a builder, which reads and completes the lines, and a DocumentSession then
 * writes header, lines and totals between the transaction helpers at the bottom.
 * buildReplicationItems works apart from that pipeline: it rewrites purchase and retail prices
 * item by item and returns the price changes to replicate. The only shared mutable state touched
 * here is the static DocumentState.current, which saveOrderDocument may clear.
 */
package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.pcm72.pcmrepl.ReplicationPriceChange;

/**
 * Each save path reads the item ids, loads prices and quantities for them, fills header
 * parameters, and then runs the builder and DocumentSession. Begin, commit and rollback happen
 * only when context.isOwnTransaction() is true.
 */
public class DocumentSaver {

    /**
     * Saves a document whose builder is a DocumentBuilder, at price level 1, and may notify
     * between header and lines. A docId of -1 means a new document. Any failure inside the try
     * block, including a failed commit, triggers a rollback when the context owns the transaction
     * and comes back as a DocumentException.
     */
    public static Struct saveDocument(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions, boolean isNewFormat) throws DocumentException {
        // The id is read only when IsDokUpdate is true, so a document that carries DocId without
        // that flag is still saved as new. readDocId runs outside the try, so a non-numeric DocId
        // escapes as an unwrapped NumberFormatException.
        int docId = -1;
        if (document.hasField("IsDokUpdate") && document.getBoolean("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            Boolean isSourceRetailVatMode = null;

            JsonArray jsonArray = document.getArray("DocItems");

            // Only the first line is consulted for the gross flag, and the result applies to the
            // whole document. A mixed flag on later lines is ignored.
            if (jsonArray.size() > 0) {
                Struct jsonObject = ((Struct) jsonArray.get(0));
                if (jsonObject.hasField("issourceretailvaluebrutto")) {
                    isSourceRetailVatMode = jsonObject.getBoolean("issourceretailvaluebrutto");
                }
            }
            // The fallback is the configuration parameter, which reads as false when it is missing
            // or not a number.
            if (isSourceRetailVatMode == null) {
                isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            }

            // A set collapses repeated items: two lines with ExternalId "17" give one key, so
            // prices and stock are fetched once per distinct item. A non-numeric ExternalId throws
            // here and is wrapped by the catch below.
            HashSet<Integer> itemIds = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Struct jsonObject = ((Struct) jsonArray.get(i));
                itemIds.add(Integer.valueOf(jsonObject.getString("ExternalId")));
            }

            // Both lookups key their results by the same item ids; retail prices are read for
            // context.getShopId().
            HashMap<Integer, Amount> retailPrices = PriceLookup.readRetailPrices(itemIds, context.getShopId(), connection, false);
            HashMap<Integer, Amount> itemQuantities = PriceLookup.readStock(itemIds, connection, false);

            ParamMap params = new ParamMap();
            // fillHeader writes into params in place; the three puts below run after it, so they
            // override any same-named keys it may have set.
            ParamFiller.fillHeader(context, connection, document, params, context.getShopId(), context.getState().getType(), false);
            params.put("Opcja1", 0);
            params.put("PoziomCen", 1);
            // CenySpBrutto is 1 for gross-based retail pricing and 0 for net, taken from the mode
            // resolved above.
            params.put("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            DocumentBuilder builder = new DocumentBuilder(docId, document, params, retailPrices, itemQuantities, context, context.getUserId(), isNewFormat);

            // Stored data is loaded only for a positive id, so a new document (-1) or an id of 0
            // gets a builder with nothing preloaded.
            if (docId > 0) {
                builder.setStored(OrderRecord.load(docId, connection, false));
                builder.setShopLink(ShopLink.load(connection, docId, false));
                builder.setPriceList(PriceList.load(docId, connection, false));
                builder.setAttachments(Attachments.load(docId, connection, false));
            }
            // readLines runs before completeLines, which is the step given the connection, so
            // lines exist before they are completed against the database.
            builder.readLines();
            builder.completeLines(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            // The order matters: the builder is prepared before the transaction opens, and the
            // Notifier call sits between session.writeHeader() and builder.writeLines(), inside
            // the transaction.
            beginTransactionIfNeeded(connection, context);
            session.writeHeader();
            // Notifier.notifySaved runs only for mini saves where saveOptions.isSilent() is false.
            if (!saveOptions.isSilent() && isMini) {
                // builder.docId is read only after writeHeader has run, inside the open
                // transaction, so the notification rolls back with the rest if a later step fails.
                Notifier.notifySaved(connection, true, saveOptions.getNotificationKind(), builder.docId, context.getLog(), false);
            }
            builder.writeLines();
            session.writeTotals();
            // A failed commit throws, so no result is returned for a document that was not saved.
            commitTransactionIfNeeded(connection, context);

            // The result is built from the builder after commit, using the same state type that
            // was passed to fillHeader.
            return builder.getResult(context.getState().getType());

        } catch (Exception ex) {
            // Rollback uses the same context.isOwnTransaction() test as begin and commit. Every exception,
            // including a DocumentException, is wrapped again with its message.
            if (context.isOwnTransaction()) {
                rollbackTransaction(connection);
            }
            // The original exception is kept as the cause, so its stack survives the rewrapping.
            throw new DocumentException(ex.getMessage(), ex);
        }

    }

    /**
     * Saves a VAT invoice through InvoiceVatBuilder. Compared with saveDocument, it skips
     * malformed input, links a connected order, deactivates a referenced pay-in document, and
     * marks a type-35 connected order, all inside the same transaction before commit.
     */
    public static Struct saveDocumentLevel5(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions, boolean isNewFormat) throws DocumentException {
        int docId = -1;
        if (document.hasField("IsDokUpdate") && document.getBoolean("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            Boolean isSourceRetailVatMode = null;

            JsonArray jsonArray = document.getArray("DocItems");

            if (jsonArray.size() > 0) {
                Struct jsonObject = ((Struct) jsonArray.get(0));
                if (jsonObject.hasField("issourceretailvaluebrutto")) {
                    isSourceRetailVatMode = jsonObject.getBoolean("issourceretailvaluebrutto");
                }
            }

            // A document with no lines or no issue date is not saved and causes no error. It is
            // logged with its SystemNumber and answered with skippedResult, before any parameter
            // read or transaction.
            if (jsonArray.size() == 0 || document.get("issuedatetime") == null) {
                context.getLog().log(Level.INFO, "[Zapis faktury VAT] Pominieto bledny dokument o NrSystemowy=" + document.getInt("SystemNumber"));
                return InvoiceVatBuilder.skippedResult(context.getState().getType());
            }

            if (isSourceRetailVatMode == null) {
                isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            }

            HashSet<Integer> itemIds = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Struct jsonObject = ((Struct) jsonArray.get(i));
                itemIds.add(Integer.valueOf(jsonObject.getString("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = PriceLookup.readRetailPrices(itemIds, context.getShopId(), connection, false);
            HashMap<Integer, Amount> itemQuantities = PriceLookup.readStock(itemIds, connection, false);

            ParamMap params = new ParamMap();
            ParamFiller.fillHeader(context, connection, document, params, context.getShopId(), context.getState().getType(), false);
            params.put("Opcja1", 0);
            params.put("PoziomCen", 1);
            params.put("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            OrderRecord orderRecord = null;
            Integer docType = null;
            // Scans ConnectedDocumentTable for the first row of Type 22 and stops there; later
            // rows of that type are ignored. When no such row exists, orderRecord and docType both
            // stay null.
            String key = "ConnectedDocumentTable";
            if (document.hasField(key) && document.getArray(key).size() > 0) {
                JsonArray subTable = document.getArray(key);
                int sub = 0;
                while (sub < subTable.size()) {
                    Struct subRow = (Struct) subTable.get(sub);
                    if (subRow.getInt("Type") == 22) {
                        // The connected row's DocId is a string, parsed to an int before loading
                        // the order.
                        orderRecord = OrderRecord.load(Integer.valueOf(subRow.getString("DocId")), connection, false);
                        docType = subRow.getInt("DocumentType");
                        break;
                    }
                    sub++;
                }
            }

            // Unlike the other builders, this one receives the connected order record, which is
            // null when none was found.
            InvoiceVatBuilder builder = new InvoiceVatBuilder(docId, document, params, retailPrices, itemQuantities, context, orderRecord, context.getUserId(), isNewFormat);

            if (docId > 0) {
                builder.setStored(OrderRecord.load(docId, connection, false));
                builder.setLinks(DocLinks.load(docId, connection, false));
                builder.setShopLink(ShopLink.load(connection, docId, false));
                builder.setPriceList(PriceList.load(docId, connection, false));
                builder.setAttachments(Attachments.load(docId, connection, false));
                // Correction data is loaded only for updates, together with the links and other
                // stored parts.
                builder.setCorrection(Correction.load(docId, 1, connection, false));
            }

            builder.readLines();
            builder.completeLines(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            session.writeHeader();
            builder.writeLines();
            session.writeTotals();

            // When the document names a pay-in document, that Dok row is set to Aktywny 0 and its
            // change time refreshed. A non-numeric value throws, which rolls back the whole
            // invoice.
            key = "InvoiceVatConnectedToInactivePayInExternalId";
            if (document.hasField(key) && document.get(key) != null) {
                String value = document.getString(key);
                ArrayList<SqlParam> updateParams = new ArrayList<SqlParam>();
                updateParams.add(SqlParam.intParam("Aktywny", 0));
                updateParams.add(SqlParam.intParam("Dokid", Integer.valueOf(value)));
                SqlParam.execute(connection, "UPDATE Dok SET Aktywny=:Aktywny, zmiana=getdate() WHERE dokid = :Dokid", updateParams, "", false);
            }

            // The connected order gets Opcja1 set to 5 only when its DocumentType was 35; other
            // connected types are left unchanged.
            if (orderRecord != null && docType == 35) {
                ArrayList<SqlParam> updateParams = new ArrayList<SqlParam>();
                updateParams.add(SqlParam.intParam("Opcja1", 5));
                updateParams.add(SqlParam.intParam("Dokid", orderRecord.getDocId()));
                SqlParam.execute(connection, "UPDATE Dok SET Opcja1=:Opcja1, zmiana=getdate() WHERE dokid = :Dokid", updateParams, "", false);
            }

            // Here the notification runs after totals and both updates, not between header and
            // lines as in saveDocument.
            if (!saveOptions.isSilent() && isMini) {
                Notifier.notifySaved(connection, true, saveOptions.getNotificationKind(), builder.docId, context.getLog(), false);
            }
            commitTransactionIfNeeded(connection, context);
            // Both log lines run only after a commit that did not throw; a skipped or failed save
            // never reaches them.
            context.getLog().log(Level.INFO, "[Zapis faktury VAT] Zapisano poprawnie fakture VAT: " + builder.getNumber() + " dokid = " + builder.docId);
            if (orderRecord != null && docType == 35) {
                context.getLog().log(Level.INFO, "[Zapis faktury VAT] Ustawiono status zamowienia od odbiorcy na 'zrealizowane' (dokid = " + orderRecord.getDocId() + ") ");
            }

            return builder.getResult(context.getState().getType());

        } catch (Exception ex) {
            if (context.isOwnTransaction()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }

    }

    /**
     * Saves an order through OrderBuilder. A moved type-1003 order returns early after a status
     * update. On the last part it may trim receipt lines and release their reservations, or
     * reserve stock.
     */
    public static Struct saveOrderDocument(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        // The id is read unconditionally, with no IsDokUpdate check, so any DocId or DokId present
        // makes this an update.
        int docId = readDocId(document);
        // docType defaults to 0 when DocumentType is absent, so the 33 and 1003 tests below are
        // simply false.
        Integer docType = 0;
        if (document.hasField("DocumentType")) {
            docType = document.getInt("DocumentType");
        }
        try {
            JsonArray jsonArray = document.getArray("DocItems");

            // The gross mode comes only from the parameter here; no per-line flag is consulted.
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);

            OrderRecord orderRecord = null;
            ShopLink shopLink = null;

            // Stored order and shop link are loaded once here and reused for the shop choice, the
            // move check and the builder.
            if (docId > 0) {
                orderRecord = OrderRecord.load(docId, connection, false);
                shopLink = ShopLink.load(connection, docId, false);
            }

            ParamMap params = new ParamMap();
            // Header parameters are filled only for the first part (Part missing or 0). Later
            // parts send only the three price keys set further down.
            if (!document.hasField("Part") || (document.hasField("Part") && document.getInt("Part") == 0)) {
                int shopId = context.getShopId();
                // For type 33, shopId stays at context.getShopId().
                if (docType != 33) {
                    if (document.hasField("CustomerExternalId")) {
                        int customerId = Integer.valueOf(document.getString("CustomerExternalId"));
                        Struct shopRecord = ShopRepository.findByCustomer(customerId, connection, false);
                        if (shopRecord == null) {
                            throw new DocumentException("Odbiorca zam\u00f3wienia " + document.getString("DocNumber") + " , kontrId = " + customerId + " nie jest sklepem. Zapis dokumentu zostaje przerwany. ");
                        }
                        if (shopRecord.getInt("magid") == null) {
                            throw new DocumentException("Odbiorca zam\u00f3wienia " + document.getString("DocNumber") + " , kontrId = " + customerId + " nie ma przypisanego magazynu. Zapis dokumentu zostaje przerwany. ");
                        } else {
                            // jesli jest juz docid to
                            // pobieramy sklepid z dokumentu
                            if (orderRecord != null) {
                                // On an update, the warehouse already stored on the order wins
                                // over the customer's current warehouse.
                                shopId = orderRecord.getWarehouseId();
                            } else {
                                shopId = shopRecord.getInt("magId");
                            }
                        }
                    } else {
                        // Without a customer, the central shop is used; readCentralShopId throws
                        // when its configuration entry is missing.
                        shopId = readCentralShopId(connection);
                    }
                }
                // From here on, document is the map returned by OrderCopier.copy with OperatorExtId
                // taken from the stored order. Every later read, including the builder's, uses
                // that map.
                if (!document.hasField("OperatorExtId") && orderRecord != null) {
                    ParamMap operatorExtIdParams = OrderCopier.copy(document);
                    operatorExtIdParams.put("OperatorExtId", String.valueOf(orderRecord.getUserId()));
                    document = operatorExtIdParams;
                }

                ParamFiller.fillHeader(context, connection, document, params, shopId, context.getState().getType(), false);
            }

            int shopMoved = 0;
            Integer shopnumberInUser = null;
            if (document.hasField("shopNumber")) {
                // shopNumber is resolved to a shop id. A move is flagged only for updates, because
                // shopLink is null for a new order.
                shopnumberInUser = ShopRepository.findByNumber(document.getInt("shopNumber"), connection, false).getDecimal("sklepid").intValue();
                if (shopLink != null) {
                    if (shopLink.getShopId() != shopnumberInUser) {
                        // przeniesienie zamowienia
                        shopMoved = 1;
                    }
                }
            }

            // A moved 1003 order writes no lines and opens no transaction: at most its status is
            // updated, and a small map with Aktywny, DocId, ExtDokId (both the stored id) and
            // TypDok is returned. shopMoved can be 1 only when shopLink was loaded, which happens
            // in the same branch that loads orderRecord.
            if (shopMoved != 0 && docType == 1003) {
                if (document.hasField("Status")) {
                    Integer statusInUser = document.getInt("Status");
                    if (orderRecord.getStatus() != statusInUser) {
                        int previousStatus = orderRecord.getStatus();
                        orderRecord.setStatus(statusInUser);
                        orderRecord.setChangeTime(Clock.now());
                        // The status save uses the connection directly, outside
                        // beginTransactionIfNeeded, and only when the incoming Status differs from
                        // the stored one.
                        orderRecord.save(connection, false, context.getLog());
                        context.getLog().log(Level.INFO, "Zmiana statusu zamowienia " + orderRecord.getNumber() + " dokId = " + orderRecord.getDocId() + " z " + previousStatus + " na " + statusInUser);
                    }
                }
                ParamMap paramMap = new ParamMap();
                paramMap.put("Aktywny", orderRecord.getActive());
                paramMap.put("DocId", String.valueOf(orderRecord.getDocId()));
                paramMap.put("ExtDokId", String.valueOf(orderRecord.getDocId()));
                paramMap.put("TypDok", context.getState().getType());
                return paramMap;
            }

            boolean updatedStock = false;
            // On the last part, stored rows of kind 21 whose value exceeds MaxReceiptitemId go
            // through DocItemRepository.deleteLine and Reservations.release. This happens before
            // the transaction opens, and updatedStock records that it happened.
            if (document.hasField("LastPart") && document.getBoolean("LastPart") && (document.getInt("ExtType") == 1 || (docType == 33 && document.hasValue("IsOrderFromCustomerPcm2www") && document.getBoolean("IsOrderFromCustomerPcm2www")) || docType == 1003)) {
                // Example: with MaxReceiptitemId 12, stored receipt rows valued 13 and above are
                // removed, and a row valued exactly 12 stays, because the comparison is strictly
                // greater.
                Amount maxReceiptId = AmountParser.fromDecimal(document.getDecimal("MaxReceiptitemId"));
                for (DocItemRepository docItemRecord : DocItemRepository.loadAll(docId, DocItemRepository.RECEIPT_ITEM, connection, false)) {
                    if (AmountParser.fromDecimal(docItemRecord.getValue()).compareTo(maxReceiptId) > 0) {
                        DocItemRepository.deleteLine(connection, docId, docItemRecord.getPosition(), false);
                        Reservations.release(connection, docId, docItemRecord.getPosition(), false);
                        updatedStock = true;
                    }
                }
            }

            HashSet<Integer> itemIds = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Struct jsonObject = ((Struct) jsonArray.get(i));
                itemIds.add(Integer.valueOf(jsonObject.getString("ExternalId")));
            }

            // With no lines, the maps stay empty and both lookups are skipped.
            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (itemIds.size() > 0) {
                // Prices and stock are read for context.getShopId(), not for the shopId chosen for
                // the header.
                retailPrices = PriceLookup.readRetailPrices(itemIds, context.getShopId(), connection, false);
                itemQuantities = PriceLookup.readStock(itemIds, connection, false);
            }
            params.put("Opcja1", 0);
            params.put("PoziomCen", 1);
            params.put("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            // The builder also gets shopnumberInUser, which is null when no shopNumber was sent,
            // and the resolved docType.
            OrderBuilder builder = new OrderBuilder(docId, document, params, retailPrices, itemQuantities, context, shopnumberInUser, docType);
            if (docId > 0) {
                builder.setStored(orderRecord);
                builder.setShopLink(shopLink);
                builder.setPriceList(PriceList.load(docId, connection, false));
                builder.setAttachments(Attachments.load(docId, connection, false));
                builder.setReservations(Reservations.load(docId, connection, false));
            }
            builder.readLines();
            builder.completeLines(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            session.writeHeader();
            builder.writeLines();
            session.writeTotals();
            // session.reserve(docId) runs only on the last part when nothing was processed above, the
            // builder's getLines() list is non-empty, and ExtType is 1 or the order is a Pcm2www type 33.
            // Type 1003 alone never reaches it.
            if (document.hasField("LastPart") && document.getBoolean("LastPart") && updatedStock == false
                    && (document.getInt("ExtType") == 1 || (docType == 33 && document.hasValue("IsOrderFromCustomerPcm2www") && document.getBoolean("IsOrderFromCustomerPcm2www")))
                    && builder.getLines() != null && builder.getLines().size() > 0) {
                session.reserve(docId);
            } else if (updatedStock) {
                // When receipt lines were removed before the transaction, no reservation is made
                // and the static DocumentState.current is cleared instead.
                DocumentState.current = null;
            }
            commitTransactionIfNeeded(connection, context);

            // The result is taken after commit, so a failed commit never yields a result map.
            ParamMap paramMap = builder.getResult(context.getState().getType());
            // The flag is added only when builder.isCancelled() is true and is otherwise absent.
            if (builder.isCancelled()) {
                paramMap.put("isUpdatedStockOrderCancellation", builder.isCancelled());
            }
            return paramMap;

        } catch (Exception ex) {
            if (context.isOwnTransaction()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves a document through Level5DocumentBuilder at PoziomCen 5. It has no notification step
     * and loads reservations for updates.
     */
    public static Struct saveDocumentLevel6(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        int docId = -1;
        if (document.hasField("IsDokUpdate") && document.getBoolean("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            JsonArray jsonArray = document.getArray("DocItems");
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            ParamMap params = new ParamMap();
            // The first part fills the header. A later part without IsDokUpdate still reads its
            // id, so continuation parts attach to the document created by the first part.
            if (!document.hasField("Part") || (document.hasField("Part") && document.getInt("Part") == 0)) {
                int shopId = context.getShopId();
                ParamFiller.fillHeader(context, connection, document, params, shopId, context.getState().getType(), false);
            } else if (docId == -1) {
                docId = readDocId(document);
            }

            HashSet<Integer> itemIds = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Struct jsonObject = ((Struct) jsonArray.get(i));
                itemIds.add(Integer.valueOf(jsonObject.getString("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (itemIds.size() > 0) {
                retailPrices = PriceLookup.readRetailPrices(itemIds, context.getShopId(), connection, false);
                itemQuantities = PriceLookup.readStock(itemIds, connection, false);
            }
            params.put("Opcja1", 0);
            // PoziomCen is fixed at 5 in this path, whatever the customer settings.
            params.put("PoziomCen", 5);
            params.put("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            Level5DocumentBuilder builder = new Level5DocumentBuilder(docId, document, params, retailPrices, itemQuantities, context);

            if (docId > 0) {
                builder.setStored(OrderRecord.load(docId, connection, false));
                builder.setShopLink(ShopLink.load(connection, docId, false));
                builder.setPriceList(PriceList.load(docId, connection, false));
                builder.setAttachments(Attachments.load(docId, connection, false));
                builder.setReservations(Reservations.load(docId, connection, false));
            }
            builder.readLines();
            builder.completeLines(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            session.writeHeader();
            builder.writeLines();
            session.writeTotals();
            commitTransactionIfNeeded(connection, context);

            return builder.getResult(context.getState().getType());

        } catch (Exception ex) {
            if (context.isOwnTransaction()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Saves a document through CustomerLevelDocumentBuilder, choosing between price levels 5 and 6
     * and notifying between header and lines.
     */
    public static Struct saveCustomerPricedDocument(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        int docId = -1;
        if (document.hasField("IsDokUpdate") && document.getBoolean("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            JsonArray jsonArray = document.getArray("DocItems");
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            ParamMap params = new ParamMap();
            // As in the other multi-part saves, only the first part fills the header and later
            // parts pick up the stored id.
            if (!document.hasField("Part") || (document.hasField("Part") && document.getInt("Part") == 0)) {
                ParamFiller.fillHeader(context, connection, document, params, context.getShopId(), context.getState().getType(), false);
            } else if (docId == -1) {
                docId = readDocId(document);
            }

            HashSet<Integer> itemIds = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Struct jsonObject = ((Struct) jsonArray.get(i));
                itemIds.add(Integer.valueOf(jsonObject.getString("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (itemIds.size() > 0) {
                retailPrices = PriceLookup.readRetailPrices(itemIds, context.getShopId(), connection, false);
                itemQuantities = PriceLookup.readStock(itemIds, connection, false);
            }

            // price level 6 is taken when the customer's own prices apply
            int usedPriceLevel = 5;
            // Example: customer price mode 0 with isMini false keeps level 5 and leaves
            // PriceLevelFromCustomer out of params; either mode 1 or a mini save gives level 6
            // with the flag set to true.
            if (context.getCustomerPriceMode() == 1 || isMini) {
                usedPriceLevel = 6;
                params.put("PriceLevelFromCustomer", true);
            }
            params.put("Opcja1", 0);
            params.put("PoziomCen", usedPriceLevel);
            params.put("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            // No reservations are loaded here, unlike the level-5 and shop-target paths.
            CustomerLevelDocumentBuilder builder = new CustomerLevelDocumentBuilder(docId, document, params, retailPrices, itemQuantities, context);

            if (docId > 0) {
                builder.setStored(OrderRecord.load(docId, connection, false));
                builder.setShopLink(ShopLink.load(connection, docId, false));
                builder.setPriceList(PriceList.load(docId, connection, false));
                builder.setAttachments(Attachments.load(docId, connection, false));
            }
            builder.readLines();
            builder.completeLines(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            session.writeHeader();
            if (!saveOptions.isSilent() && isMini) {
                Notifier.notifySaved(connection, true, saveOptions.getNotificationKind(), builder.docId, context.getLog(), false);
            }
            builder.writeLines();
            session.writeTotals();
            commitTransactionIfNeeded(connection, context);

            return builder.getResult(context.getState().getType());

        } catch (Exception ex) {
            if (context.isOwnTransaction()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Applies the price effects of a purchase document to each item and returns the price changes
     * to replicate. Writes go straight to the connection without the transaction helpers, so items
     * already saved stay saved if a later item fails.
     */
    public static ArrayList<ReplicationPriceChange> buildReplicationItems(SqlConnection connection, Struct document, int docId) {
        ArrayList<ReplicationPriceChange> replicationRecords = new ArrayList<ReplicationPriceChange>();
        try {
            // The automatic price-change mode decides which shops receive replication entries
            // below. A missing or non-numeric value throws to the outer catch, which returns the
            // still-empty list.
            int purchaseChangesMode = Integer.valueOf(ConfigReader.readParameter(connection, PcmParameter.pcmparZakupyAutomatycznePrzeceny));
            boolean purchaseStockUpdate = false;
            boolean priceLevelSales = false;
            int incomeResponseMode = 0;
            // If either purchase setting cannot be read, an empty list is returned at once and no
            // item is touched.
            try {
                ConfigReader purchaseSetting = ConfigReader.load(connection, "Zakupy", "AktualizacjaCenyEwPrzyPotwWDrodze", false);
                // Updating purchase prices needs both the setting equal to "1",
                // case-insensitively, and the purchase-price parameter enabled.
                purchaseStockUpdate = purchaseSetting.getValue().equalsIgnoreCase("1") && isParamEnabled(connection, PcmParameter.pcmparZakupyAktualizacjaCenZakupu, false);

                purchaseSetting = ConfigReader.load(connection, "Zakupy", "ZakupyAktualizacjaCenSprzedazy", false);
                priceLevelSales = purchaseSetting.getValue().equalsIgnoreCase("1");

            } catch (Exception ex) {
                return new ArrayList<ReplicationPriceChange>();
            }

            // The restricted mode is switched on only when purchase updates are enabled, a central
            // shop number is positive and the network shop count is above 0. Any failure here
            // leaves it at 0 and continues.
            try {            
                if (purchaseStockUpdate) {
                    int centralaId = Integer.valueOf(ConfigReader.readParameter(connection, PcmParameter.pcmparFirmaNrSklepu));
                    ConfigReader config = ConfigReader.load(connection, "_ModulyDod", "IleSklepowWSieci", false);
                    if (config != null && Integer.valueOf(config.getValue()).intValue() > 0 && centralaId > 0) {
                        incomeResponseMode = 1;
                    }
                }
            } catch (Exception ex) {
                incomeResponseMode = 0;
                ex.printStackTrace();
            }

            // The pending value is tested inside the loop but is the same for every line: with 0,
            // 2 or 4 every line is processed; with any other value nothing is processed and the
            // list comes back empty.
            int isPending = document.getInt("IsPending");
            JsonArray jsonArray = document.getArray("DocItems");
            for (int i = 0; i < jsonArray.size(); i++) {
                if (isPending == 0 || isPending == 2 || isPending == 4) {

                    Struct jsonObject = ((Struct) jsonArray.get(i));
                    // Field names here are upper case, unlike the mixed-case keys read by the save
                    // methods.
                    Amount retailPriceNetto = AmountParser.fromDecimal(jsonObject.getDecimal("RETAILPRICENETTO"));
                    Amount purchasePriceNetto = AmountParser.fromDecimal(jsonObject.getDecimal("CORRECTEDPURCHASEPRICENETTO"));

                    int itemId = Integer.parseInt(jsonObject.getString("EXTERNALID"));
                    ItemRepository itemRecord = ItemRepository.load(connection, itemId, false, false);
                    // The previous purchase price is captured before any change, so the
                    // replication record can carry both old and new values.
                    Amount previousPurchasePriceNetto = itemRecord.getLastPurchasePrice(); 

                    if (priceLevelSales) {

                        Amount priceSale = null;
                        try {
                            // The shop's warehouse id is what the stock level and item note
                            // lookups below use.
                            int shopId = ShopSettings.load(connection, document.getInt("SHOPNUMBER"), false, false).getWarehouseId();

                            // The base price is read only when the line has an external position
                            // and the document has an id. Example: a stored value of 125000
                            // divided by 10000 at 4 decimals gives 12.5000.
                            if (jsonObject.hasValue("EXTERNALPOSSITION") && document.hasValue("DOCID")) {
                                int extPosition = Integer.valueOf(jsonObject.getString("EXTERNALPOSSITION"));
                                // wyliczamy cene bazowa
                                DocItemRepository docItemRecord = DocItemRepository.load(Integer.valueOf(document.getString("DOCID")), extPosition, DocItemRepository.BASE_PRICE, connection, false);
                                if (docItemRecord != null) {
                                    priceSale = AmountParser.fromDecimal(docItemRecord.getValue()).divide(AmountParser.of(10_000), 4);
                                }
                            }

                            // Price history and stock level are loaded only when a base price was
                            // found; otherwise both stay empty and the final branch below is
                            // taken.
                            Amount[] ceny = new Amount[0];
                            StockLevel stockLevel = null;
                            if (priceSale != null) {
                                ceny = PriceHistory.loadPrices(itemId, connection, false);
                                stockLevel = StockLevel.load(connection, shopId, itemId, false);
                            }
                            // Routing: with a stock level, the item note is rewritten if present
                            // and the stock level otherwise; with price history only, the history
                            // entry is rewritten; with neither, the item's own retail price is set
                            // and replication follows the mode.
                            if ((ceny != null && ceny.length != 0) || stockLevel != null) {
                                if (stockLevel != null) {
                                    ItemNote itemNote = ItemNote.load(connection, itemId, shopId, 1023, false);
                                    if (itemNote != null) {
                                        String noteString = "";
                                        try {
                                            // the second field of the note holds the price
                                            String[] noteParts = itemNote.getText().split(";", 5);
                                            for (int i1 = 0; i1 < noteParts.length; i1++) {
                                                if (i1 == 1) {
                                                    noteString += priceSale.format("0.0000");
                                                } else {
                                                    noteString += noteParts[i1];
                                                }
                                                if (i1 < noteParts.length - 1) {
                                                    noteString += ";";
                                                }
                                            }
                                            // An empty rebuilt note is never saved, so the stored
                                            // note stays as it was.
                                            if (noteString.length() > 0) {
                                                itemNote.setText(noteString);
                                                itemNote.save(true, connection, false);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        // Without a note, the stock level's retail price is set
                                        // and saved, and one replication entry tied to this
                                        // document is recorded.
                                        stockLevel.setRetailPrice(priceSale);
                                        stockLevel.save(true, connection, false);

                                        ArrayList<ReplicationItem> replicationList = new ArrayList<ReplicationItem>();
                                        replicationList.add(ReplicationItem.forDocument(connection, itemRecord.getId(), docId, false));
                                        if (replicationList.size() > 0) {
                                            replicationRecords.add(new ReplicationPriceChange(itemRecord.getId(), itemRecord.getName(), itemRecord.getVatRate(), itemRecord.getVatRate(), replicationList, itemRecord.getStockPurchasePrice(), purchasePriceNetto, previousPurchasePriceNetto, retailPriceNetto, true, false, false));
                                        }
                                    }
                                } else if (ceny != null && ceny.length > 0) {
                                    String itemReplString = "";
                                    try {
                                        // The old-price history is split into fields, and the
                                        // third field (index 2) is replaced. Example: "x;y;z;w"
                                        // becomes "x;y;<price>;w".
                                        String[] params = PriceHistory.loadParts(itemId, PriceKinds.kolnotStareCeny.getCode(), connection, false);
                                        for (int i1 = 0; i1 < params.length; i1++) {
                                            if (i1 == 2) {
                                                itemReplString += priceSale.format("0.0000");
                                            } else {
                                                itemReplString += params[i1];
                                            }
                                            if (i1 < params.length - 1) {
                                                itemReplString += ";";
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The history is written only when the rebuilt string is
                                    // non-empty.
                                    if (itemReplString.length() > 0) {
                                        PriceHistory.save(itemId, PriceKinds.kolnotStareCeny.getCode(), itemReplString, connection, false);
                                    }
                                }
                            } else {
                                // The item's retail price is only set on the record here; it
                                // reaches the database with the item save at the end of the
                                // iteration.
                                itemRecord.setRetailPrice(priceSale);
                                ArrayList<ReplicationItem> replicationList = new ArrayList<ReplicationItem>();
                                // Only modes 1 to 4 fill replicationList. Modes 2 and 4 keep only
                                // entries passing replItem.getShop().takesPriceChanges(). Any other mode adds no
                                // ReplicationPriceChange for this item.
                                switch (purchaseChangesMode) {
                                    case 1: {
                                        replicationList.add(ReplicationItem.forDocument(connection, itemRecord.getId(), docId, false));
                                    }
                                    break;
                                    case 2: {
                                        ReplicationItem replItem = ReplicationItem.forDocument(connection, itemRecord.getId(), docId, false);
                                        if (replItem.getShop().takesPriceChanges()) {
                                            replicationList.add(replItem);
                                        }
                                    }
                                    break;
                                    case 3: {
                                        replicationList.addAll(ReplicationItem.forActiveShops(connection, itemRecord.getId(), false));
                                    }
                                    break;
                                    case 4: {
                                        for (ReplicationItem replItem : ReplicationItem.forActiveShops(connection, itemRecord.getId(), false)) {
                                            if (replItem.getShop().takesPriceChanges()) {
                                                replicationList.add(replItem);
                                            }
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                if (replicationList.size() > 0) {
                                    replicationRecords.add(new ReplicationPriceChange(itemRecord.getId(), itemRecord.getName(), itemRecord.getVatRate(), itemRecord.getVatRate(), replicationList, itemRecord.getStockPurchasePrice(), purchasePriceNetto, previousPurchasePriceNetto, retailPriceNetto, true, false, false));
                                }
                            }
                        } catch (Exception assignEx) {
                            assignEx.printStackTrace();
                        }
                    }

                    // Example: a stock purchase price of 10.00 against 10.005 differs by 0.005,
                    // which is not above 0.0080, so it is left alone; against 10.01 the difference
                    // of 0.01 triggers the update.
                    Amount nowaPrzecena = itemRecord.getStockPurchasePrice().subtract(purchasePriceNetto).abs();

                    // The purchase price is written only when nowaPrzecena is above 0.0080 and
                    // purchaseStockUpdate is on. In incomeResponseMode it is further limited to
                    // items with an empty getCentralIndex() and getCentral() equal to 0.
                    if (purchaseStockUpdate && nowaPrzecena.compareTo(AmountParser.of(0.0080)) > 0) {
                        if (incomeResponseMode != 0) {
                            if ((itemRecord.getCentralIndex() == null || itemRecord.getCentralIndex().length() == 0) && itemRecord.getCentral() == 0) {
                                itemRecord.setStockPurchasePrice(purchasePriceNetto);
                            }
                        } else {
                            itemRecord.setStockPurchasePrice(purchasePriceNetto);
                        }
                    }

                    // Every processed item is saved, even when neither price changed.
                    itemRecord.save(true, connection, false);
                }
            }
            return replicationRecords;
        } catch (Exception ex) {
            ex.printStackTrace();
            // the items saved before the failure keep their records
            return replicationRecords;
        }
    }

    /**
     * Saves a sale document through SaleBuilder. It can assign a new document number, takes the
     * price level from the customer record, and may set gross flags for purchase prices.
     */
    public static Struct saveDocumentWithShopTarget(SqlConnection connection, Struct document, boolean defaultNumber, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        int docId = -1;
        if (document.hasField("IsDokUpdate") && document.getBoolean("IsDokUpdate")) {
            docId = readDocId(document);
        }
        try {
            JsonArray jsonArray = document.getArray("DocItems");
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            ParamMap params = new ParamMap();
            if (!document.hasField("Part") || (document.hasField("Part") && document.getInt("Part") == 0)) {
                int shopId = context.getShopId();
                ParamFiller.fillHeader(context, connection, document, params, shopId, context.getState().getType(), false);
                // The new number depends on the issue date, the context shop and an optional
                // target warehouse, and is passed to the builder through NowyNumerDokumentu.
                if (defaultNumber) {
                    Money docDate = Clock.fromDate(document.getDate("issuedatetime"));
                    Integer targetShop = null;
                    // A TargetShopId string is parsed and mapped to its warehouse; when it is
                    // absent or null, the target stays null.
                    if (document.hasField("TargetShopId") && document.getString("TargetShopId") != null) {
                        targetShop = ParamFiller.findWarehouseId(connection, Integer.parseInt(document.getString("TargetShopId")));
                    }
                    params.put("NowyNumerDokumentu", ParamFiller.nextDocumentNumber(connection, 2, shopId, docDate.toDate(), targetShop));
                }
            } else if (docId == -1) {
                docId = readDocId(document);
            }

            HashSet<Integer> itemIds = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Struct jsonObject = ((Struct) jsonArray.get(i));
                itemIds.add(Integer.valueOf(jsonObject.getString("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (itemIds.size() > 0) {
                retailPrices = PriceLookup.readRetailPrices(itemIds, context.getShopId(), connection, false);
                itemQuantities = PriceLookup.readStock(itemIds, connection, false);
            }
            int usedPriceLevel = 5;
            // The level comes from PriceLevelRepository for context.getCustomerId() when context.getCustomerPriceMode() is 1;
            // otherwise it stays at 5.
            if (context.getCustomerPriceMode() == 1) {
                usedPriceLevel = PriceLevelRepository.loadCustomer(context.getCustomerId(), connection, false).getInt("poziomcensprzedazy");
                params.put("PriceLevelFromCustomer", true);
            }
            params.put("Opcja1", 0);
            params.put("PoziomCen", usedPriceLevel);
            params.put("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            // Opcja3 is set only when isSourceRetailVatFromValue is true and is otherwise absent.
            if (document.hasField("isSourceRetailVatFromValue") && document.getBoolean("isSourceRetailVatFromValue")) {
                params.put("Opcja3", 1);
            }

            // For new documents only, CenyZakBrutto follows the first line's purchase gross flag,
            // 1 or 0; it is left out when that line has no such field.
            if (docId == -1) {
                if (document.hasField("DocItems") && document.getArray("DocItems").size() > 0) {
                    Struct item = (Struct) document.getArray("DocItems").get(0);
                    if (item.hasField("issourcepurchasevaluebrutto")) {
                        params.put("CenyZakBrutto", item.getBoolean("issourcepurchasevaluebrutto") ? 1 : 0);
                    }
                }
            }

            SaleBuilder builder = new SaleBuilder(docId, document, params, retailPrices, itemQuantities, context, defaultNumber);

            if (docId > 0) {
                builder.setStored(OrderRecord.load(docId, connection, false));
                builder.setShopLink(ShopLink.load(connection, docId, false));
                builder.setPriceList(PriceList.load(docId, connection, false));
                builder.setAttachments(Attachments.load(docId, connection, false));
                builder.setReservations(Reservations.load(docId, connection, false));
            }
            builder.readLines();
            builder.completeLines(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            session.writeHeader();
            if (!saveOptions.isSilent() && isMini) {
                Notifier.notifySaved(connection, true, saveOptions.getNotificationKind(), builder.docId, context.getLog(), false);
            }
            builder.writeLines();
            session.writeTotals();
            commitTransactionIfNeeded(connection, context);

            return builder.getResult(context.getState().getType());

        } catch (Exception ex) {
            if (context.isOwnTransaction()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the document id, preferring the string DocId over the numeric DokId, and -1 when
     * neither field exists. A non-numeric DocId throws NumberFormatException.
     */
    private static int readDocId(Struct document) {
        int docId = -1;
        if (document.hasField("DocId")) {
            docId = new Integer(document.getString("DocId")).intValue();
        } else if (document.hasField("DokId")) {
            docId = document.getInt("DokId").intValue();
        }

        return docId;
    }

    /**
     * Returns true only when the parameter parses to exactly 1: "2" gives false. A missing or
     * unparsable value falls back to defaultValue, and every caller here passes false.
     */
    private static boolean isParamEnabled(SqlConnection conn, PcmParameter param, boolean defaultValue) {
        boolean enabled = defaultValue;
        try {
            enabled = (Integer.parseInt(ConfigReader.readParameter(conn, param)) == 1) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return enabled;
    }

    /**
     * Both open failures surface as one DocumentException. Nothing happens when context.isOwnTransaction() is
     * false.
     */
    private static void beginTransactionIfNeeded(SqlConnection conn, DocumentContext context) throws DocumentException {
        if (context.isOwnTransaction()) {
            try {
                // Both kinds of open failure are first turned into a TransactionException, so the
                // outer catch has a single type to wrap.
                try {
                    conn.beginTransaction();
                } catch (TransactionOpenException ex) {
                    throw new TransactionException(ex.getMessage(), ex);
                } catch (SqlRuntimeException ex) {
                    throw new TransactionException(ex.getMessage(), ex);
                }
            } catch (TransactionException ex) {
                throw new DocumentException("Nie mozna otworzyć wymaganej transakcji", ex);
            }
        }
    }

    /**
     * Commits only an owned transaction. Because every caller commits inside its try block, a
     * DocumentException thrown here is caught there, which rolls back and wraps it again.
     */
    private static void commitTransactionIfNeeded(SqlConnection conn, DocumentContext context) throws DocumentException {
        if (context.isOwnTransaction()) {
            try {
                conn.commit();
            } catch (SQLException ex) {
                throw new DocumentException("Nie mozna zatwierdzić transakcji", ex);
            } catch (SqlRuntimeException ex) {
                throw new DocumentException("Nie mozna zatwierdzić transakcji", ex);
            }
        }
    }

    /**
     * Rollback failures are only printed, so the caller goes on to rethrow the exception that
     * caused the rollback.
     */
    private static void rollbackTransaction(SqlConnection conn) {
        try {
            conn.rollback();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlRuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the central shop's warehouse from the Firma/CentralaDlaMiniMarketa configuration
     * entry. It throws DocumentException when the entry is missing and NumberFormatException when
     * the entry is not numeric.
     */
    public static int readCentralShopId(SqlConnection conn) throws DocumentException {
        String centralaDlaMiniMarketa = ConfigStore.read("Firma", "CentralaDlaMiniMarketa", conn, false);
        if (centralaDlaMiniMarketa == null) {
            throw new DocumentException("Brak parametru konfiguracji Pc Market : CentralaDlaMiniMarketa");
        }
        // The warehouse lookup is restricted by ShopFlags.forDocuments().
        return ShopRepository.getWarehouseId(new Integer(centralaDlaMiniMarketa), conn, false, ShopFlags.forDocuments());
    }
}
