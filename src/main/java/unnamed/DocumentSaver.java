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
 * only when context.o() is true.
 */
public class DocumentSaver {

    public static Struct saveDocument(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions, boolean isNewFormat) throws DocumentException {
        int docId = -1;
        if (document.k("IsDokUpdate") && document.b("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            Boolean isSourceRetailVatMode = null;

            JsonArray jsonArray = document.i("DocItems");

            // The first item's issourceretailvaluebrutto flag decides CenySpBrutto for the whole
            // document. With no items or no flag, the pcmparSprzedazPodatekOdBrutto parameter is
            // used, which reads as false when it cannot be read.
            if (jsonArray.b() > 0) {
                Struct jsonObject = ((Struct) jsonArray.a(0));
                if (jsonObject.k("issourceretailvaluebrutto")) {
                    isSourceRetailVatMode = jsonObject.b("issourceretailvaluebrutto");
                }
            }
            if (isSourceRetailVatMode == null) {
                isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            }

            // The set holds each ExternalId once, so repeated articles are looked up only once. A
            // non-numeric id throws and ends up as a DocumentException.
            HashSet<Integer> support = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.b(); i++) {
                Struct jsonObject = ((Struct) jsonArray.a(i));
                support.add(Integer.valueOf(jsonObject.g("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = PriceLookup.a(support, context.b(), connection, false);
            HashMap<Integer, Amount> itemQuantities = PriceLookup.a(support, connection, false);

            ParamMap params = new ParamMap();
            ParamFiller.a(context, connection, document, params, context.b(), context.a().f(), false);
            params.a("Opcja1", 0);
            // PoziomCen is 1 on this path. The other paths use 5, 6 or a customer level.
            params.a("PoziomCen", 1);
            params.a("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            DocumentBuilder builder = new DocumentBuilder(docId, document, params, retailPrices, itemQuantities, context, context.f(), isNewFormat);

            // Stored records are loaded only when updating an existing document (docId > 0).
            if (docId > 0) {
                builder.a(OrderRecord.a(docId, connection, false));
                builder.a(ShopLink.a(connection, docId, false));
                builder.b(PriceList.a(docId, connection, false));
                builder.a(Attachments.a(docId, connection, false));
            }
            builder.b();
            builder.a(connection);

            DocumentSession sesion = new DocumentSession(connection, builder);
            // The order matters: the builder is prepared before the transaction opens, and the
            // Notifier call sits between sesion.b() and builder.p(), inside the transaction.
            beginTransactionIfNeeded(connection, context);
            sesion.b();
            // Notifier.a runs only for mini saves where saveOptions.b() is false.
            if (!saveOptions.b() && isMini) {
                Notifier.a(connection, true, saveOptions.a(), builder.docId, context.j(), false);
            }
            builder.p();
            sesion.a();
            // A failed commit throws, so no result is returned for a document that was not saved.
            commitTransactionIfNeeded(connection, context);

            return builder.c(context.a().f());

        } catch (Exception ex) {
            // Rollback uses the same context.o() test as begin and commit. Every exception,
            // including a DocumentException, is wrapped again with its message.
            if (context.o()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }

    }

    public static Struct saveDocumentLevel5(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions, boolean isNewFormat) throws DocumentException {
        int docId = -1;
        if (document.k("IsDokUpdate") && document.b("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            Boolean isSourceRetailVatMode = null;

            JsonArray jsonArray = document.i("DocItems");

            if (jsonArray.b() > 0) {
                Struct jsonObject = ((Struct) jsonArray.a(0));
                if (jsonObject.k("issourceretailvaluebrutto")) {
                    isSourceRetailVatMode = jsonObject.b("issourceretailvaluebrutto");
                }
            }

            // Documents with no items or no issuedatetime are logged and skipped. The result is
            // returned before any lookup or write.
            if (jsonArray.b() == 0 || document.f("issuedatetime") == null) {
                context.j().a(Level.INFO, "[Zapis faktury VAT] Pominieto bledny dokument o NrSystemowy=" + document.e("SystemNumber"));
                return InvoiceVatBuilder.d(context.a().f());
            }

            if (isSourceRetailVatMode == null) {
                isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            }

            HashSet<Integer> support = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.b(); i++) {
                Struct jsonObject = ((Struct) jsonArray.a(i));
                support.add(Integer.valueOf(jsonObject.g("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = PriceLookup.a(support, context.b(), connection, false);
            HashMap<Integer, Amount> itemQuantities = PriceLookup.a(support, connection, false);

            ParamMap params = new ParamMap();
            ParamFiller.a(context, connection, document, params, context.b(), context.a().f(), false);
            params.a("Opcja1", 0);
            params.a("PoziomCen", 1);
            params.a("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            OrderRecord orderRecord = null;
            Integer docType = null;
            String key = "ConnectedDocumentTable";
            // Only the first row with Type 22 is used; any later rows are ignored. A row whose
            // Type is null throws on the comparison.
            if (document.k(key) && document.i(key).b() > 0) {
                JsonArray subTable = document.i(key);
                int sub = 0;
                while (sub < subTable.b()) {
                    Struct subRow = (Struct) subTable.a(sub);
                    if (subRow.e("Type") == 22) {
                        orderRecord = OrderRecord.a(Integer.valueOf(subRow.g("DocId")), connection, false);
                        docType = subRow.e("DocumentType");
                        break;
                    }
                    sub++;
                }
            }

            InvoiceVatBuilder builder = new InvoiceVatBuilder(docId, document, params, retailPrices, itemQuantities, context, orderRecord, context.f(), isNewFormat);

            if (docId > 0) {
                builder.a(OrderRecord.a(docId, connection, false));
                builder.a(DocLinks.a(docId, connection, false));
                builder.a(ShopLink.a(connection, docId, false));
                builder.b(PriceList.a(docId, connection, false));
                builder.a(Attachments.a(docId, connection, false));
                builder.a(Correction.a(docId, 1, connection, false));
            }

            builder.b();
            builder.a(connection);

            DocumentSession sesion = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            sesion.b();
            builder.p();
            sesion.a();

            // The referenced document is given Aktywny=0 inside the same transaction as the
            // invoice, so a later failure rolls it back as well. A non-numeric value throws before
            // the update runs.
            key = "InvoiceVatConnectedToInactivePayInExternalId";
            if (document.k(key) && document.f(key) != null) {
                String value = document.g(key);
                ArrayList<SqlParam> params2 = new ArrayList<SqlParam>();
                params2.add(SqlParam.a("Aktywny", 0));
                params2.add(SqlParam.a("Dokid", Integer.valueOf(value)));
                SqlParam.a(connection, "UPDATE Dok SET Aktywny=:Aktywny, zmiana=getdate() WHERE dokid = :Dokid", params2, "", false);
            }

            // The orderRecord test must stay first. docType is still null whenever no Type 22 row
            // matched, and comparing null with 35 would throw.
            if (orderRecord != null && docType == 35) {
                ArrayList<SqlParam> params2 = new ArrayList<SqlParam>();
                params2.add(SqlParam.a("Opcja1", 5));
                params2.add(SqlParam.a("Dokid", orderRecord.c()));
                SqlParam.a(connection, "UPDATE Dok SET Opcja1=:Opcja1, zmiana=getdate() WHERE dokid = :Dokid", params2, "", false);
            }

            if (!saveOptions.b() && isMini) {
                Notifier.a(connection, true, saveOptions.a(), builder.docId, context.j(), false);
            }
            // The pay-in deactivation and the order's Opcja1=5 update are committed together with
            // the invoice.
            commitTransactionIfNeeded(connection, context);
            context.j().a(Level.INFO, "[Zapis faktury VAT] Zapisano poprawnie fakture VAT: " + builder.r() + " dokid = " + builder.docId);
            // This repeats the condition of the Opcja1 update, so the log line appears only when
            // that update ran.
            if (orderRecord != null && docType == 35) {
                context.j().a(Level.INFO, "[Zapis faktury VAT] Ustawiono status zamowienia od odbiorcy na 'zrealizowane' (dokid = " + orderRecord.c() + ") ");
            }

            return builder.c(context.a().f());

        } catch (Exception ex) {
            if (context.o()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }

    }

    public static Struct saveOrderDocument(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        // Here docId does not depend on IsDokUpdate. It is -1 only when neither DocId nor DokId is
        // given.
        int docId = readDocId(document);
        Integer docType = 0;
        if (document.k("DocumentType")) {
            docType = document.e("DocumentType");
        }
        try {
            JsonArray jsonArray = document.i("DocItems");

            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);

            OrderRecord orderRecord = null;
            ShopLink shopLink = null;

            if (docId > 0) {
                orderRecord = OrderRecord.a(docId, connection, false);
                shopLink = ShopLink.a(connection, docId, false);
            }

            ParamMap params = new ParamMap();
            // Header parameters are filled only on this branch of the Part test. Later parts leave
            // params holding just the three keys set below.
            if (!document.k("Part") || (document.k("Part") && document.e("Part") == 0)) {
                int shopId = context.b();
                // For type 33, shopId stays at context.b().
                if (docType != 33) {
                    if (document.k("CustomerExternalId")) {
                        int contractid = Integer.valueOf(document.g("CustomerExternalId"));
                        Struct shopRecord = ShopRepository.a(contractid, connection, false);
                        if (shopRecord == null) {
                            throw new DocumentException("Odbiorca zam\u00f3wienia " + document.g("DocNumber") + " , kontrId = " + contractid + " nie jest sklepem. Zapis dokumentu zostaje przerwany. ");
                        }
                        if (shopRecord.e("magid") == null) {
                            throw new DocumentException("Odbiorca zam\u00f3wienia " + document.g("DocNumber") + " , kontrId = " + contractid + " nie ma przypisanego magazynu. Zapis dokumentu zostaje przerwany. ");
                        } else {
                            // jesli jest juz docid to
                            // pobieramy sklepid z dokumentu
                            if (orderRecord != null) {
                                shopId = orderRecord.d();
                            } else {
                                shopId = shopRecord.e("magId");
                            }
                        }
                    } else {
                        // Without a customer, the central shop from configuration is used, and a
                        // missing setting aborts the save.
                        shopId = readCentralShopId(connection);
                    }
                }
                // From here on, document is the map returned by OrderCopier.c with OperatorExtId
                // taken from the stored order. Every later read, including the builder's, uses
                // that map.
                if (!document.k("OperatorExtId") && orderRecord != null) {
                    ParamMap operatorExtIdParams = OrderCopier.c(document);
                    operatorExtIdParams.a("OperatorExtId", String.valueOf(orderRecord.e()));
                    document = operatorExtIdParams;
                }

                ParamFiller.a(context, connection, document, params, shopId, context.a().f(), false);
            }

            int shopMoved = 0;
            Integer shopnumberInUser = null;
            if (document.k("shopNumber")) {
                shopnumberInUser = ShopRepository.b(document.e("shopNumber"), connection, false).a("sklepid").intValue();
                if (shopLink != null) {
                    if (shopLink.b() != shopnumberInUser) {
                        // przeniesienie zamowienia
                        shopMoved = 1;
                    }
                }
            }

            // A moved order of type 1003 returns this short map early and never reaches the
            // builder or the transaction. shopMoved can only be set when shopLink was loaded,
            // which happens only in the same docId > 0 branch that loads orderRecord.
            if (shopMoved != 0 && docType == 1003) {
                if (document.k("Status")) {
                    Integer statusInUser = document.e("Status");
                    if (orderRecord.l() != statusInUser) {
                        int previousStatus = orderRecord.l();
                        orderRecord.f(statusInUser);
                        orderRecord.e(Clock.a());
                        // The status change is saved before the transaction below is opened, so it
                        // is not rolled back with it.
                        orderRecord.b(connection, false, context.j());
                        context.j().a(Level.INFO, "Zmiana statusu zamowienia " + orderRecord.b() + " dokId = " + orderRecord.c() + " z " + previousStatus + " na " + statusInUser);
                    }
                }
                ParamMap paramMap = new ParamMap();
                paramMap.a("Aktywny", orderRecord.k());
                paramMap.a("DocId", String.valueOf(orderRecord.c()));
                paramMap.a("ExtDokId", String.valueOf(orderRecord.c()));
                paramMap.a("TypDok", context.a().f());
                return paramMap;
            }

            boolean updatedStock = false;
            // On the last part, stored rows of kind 21 whose value exceeds MaxReceiptitemId go
            // through DocItemRepository.c and Reservations.d. This happens before the transaction
            // opens, and updatedStock records that it happened.
            if (document.k("LastPart") && document.b("LastPart") && (document.e("ExtType") == 1 || (docType == 33 && document.m("IsOrderFromCustomerPcm2www") && document.b("IsOrderFromCustomerPcm2www")) || docType == 1003)) {
                Amount maxReceiptId = AmountParser.a(document.a("MaxReceiptitemId"));
                for (DocItemRepository docItemRecord : DocItemRepository.b(docId, 21, connection, false)) {
                    if (AmountParser.a(docItemRecord.e()).b(maxReceiptId) > 0) {
                        DocItemRepository.c(connection, docId, docItemRecord.c(), false);
                        Reservations.d(connection, docId, docItemRecord.c(), false);
                        updatedStock = true;
                    }
                }
            }

            HashSet<Integer> support = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.b(); i++) {
                Struct jsonObject = ((Struct) jsonArray.a(i));
                support.add(Integer.valueOf(jsonObject.g("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            // With no items, both lookups are skipped and the builder gets empty maps.
            if (support.size() > 0) {
                retailPrices = PriceLookup.a(support, context.b(), connection, false);
                itemQuantities = PriceLookup.a(support, connection, false);
            }
            params.a("Opcja1", 0);
            params.a("PoziomCen", 1);
            params.a("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            OrderBuilder builder = new OrderBuilder(docId, document, params, retailPrices, itemQuantities, context, shopnumberInUser, docType);
            if (docId > 0) {
                builder.a(orderRecord);
                builder.a(shopLink);
                builder.b(PriceList.a(docId, connection, false));
                builder.a(Attachments.a(docId, connection, false));
                builder.b(Reservations.a(docId, connection, false));
            }
            builder.b();
            builder.a(connection);

            DocumentSession session = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            session.b();
            builder.p();
            session.a();
            // session.a(docId) runs only on the last part when nothing was processed above, the
            // builder's s() list is non-empty, and ExtType is 1 or the order is a Pcm2www type 33.
            // Type 1003 alone never reaches it.
            if (document.k("LastPart") && document.b("LastPart") && updatedStock == false
                    && (document.e("ExtType") == 1 || (docType == 33 && document.m("IsOrderFromCustomerPcm2www") && document.b("IsOrderFromCustomerPcm2www")))
                    && builder.s() != null && builder.s().size() > 0) {
                session.a(docId);
            } else if (updatedStock) {
                DocumentState.current = null;
            }
            commitTransactionIfNeeded(connection, context);

            ParamMap paramMap = builder.c(context.a().f());
            // The flag is added only when builder.r() is true and is otherwise absent.
            if (builder.r()) {
                paramMap.a("isUpdatedStockOrderCancellation", builder.r());
            }
            return paramMap;

        } catch (Exception ex) {
            if (context.o()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    public static Struct saveDocumentLevel6(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        int docId = -1;
        if (document.k("IsDokUpdate") && document.b("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            JsonArray jsonArray = document.i("DocItems");
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            ParamMap params = new ParamMap();
            // For continuation parts, docId is read even when IsDokUpdate is not set, so the part
            // lands on the existing document.
            if (!document.k("Part") || (document.k("Part") && document.e("Part") == 0)) {
                int shopId = context.b();
                ParamFiller.a(context, connection, document, params, shopId, context.a().f(), false);
            } else if (docId == -1) {
                docId = readDocId(document);
            }

            HashSet<Integer> support = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.b(); i++) {
                Struct jsonObject = ((Struct) jsonArray.a(i));
                support.add(Integer.valueOf(jsonObject.g("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (support.size() > 0) {
                retailPrices = PriceLookup.a(support, context.b(), connection, false);
                itemQuantities = PriceLookup.a(support, connection, false);
            }
            params.a("Opcja1", 0);
            // This path always uses price level 5 and never calls Notifier.
            params.a("PoziomCen", 5);
            params.a("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            Level5DocumentBuilder builder = new Level5DocumentBuilder(docId, document, params, retailPrices, itemQuantities, context);

            if (docId > 0) {
                builder.a(OrderRecord.a(docId, connection, false));
                builder.a(ShopLink.a(connection, docId, false));
                builder.b(PriceList.a(docId, connection, false));
                builder.a(Attachments.a(docId, connection, false));
                builder.b(Reservations.a(docId, connection, false));
            }
            builder.b();
            builder.a(connection);

            DocumentSession sesion = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            sesion.b();
            builder.p();
            sesion.a();
            commitTransactionIfNeeded(connection, context);

            return builder.c(context.a().f());

        } catch (Exception ex) {
            if (context.o()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    public static Struct saveCustomerPricedDocument(SqlConnection connection, Struct document, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        int docId = -1;
        if (document.k("IsDokUpdate") && document.b("IsDokUpdate")) {
            docId = readDocId(document);
        }

        try {
            JsonArray jsonArray = document.i("DocItems");
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            ParamMap params = new ParamMap();
            if (!document.k("Part") || (document.k("Part") && document.e("Part") == 0)) {
                ParamFiller.a(context, connection, document, params, context.b(), context.a().f(), false);
            } else if (docId == -1) {
                docId = readDocId(document);
            }

            HashSet<Integer> support = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.b(); i++) {
                Struct jsonObject = ((Struct) jsonArray.a(i));
                support.add(Integer.valueOf(jsonObject.g("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (support.size() > 0) {
                retailPrices = PriceLookup.a(support, context.b(), connection, false);
                itemQuantities = PriceLookup.a(support, connection, false);
            }

            // price level 6 is taken when the customer's own prices apply
            int usedPriceLevel = 5;
            // PriceLevelFromCustomer is set only when level 6 is chosen.
            if (context.d() == 1 || isMini) {
                usedPriceLevel = 6;
                params.a("PriceLevelFromCustomer", true);
            }
            params.a("Opcja1", 0);
            params.a("PoziomCen", usedPriceLevel);
            params.a("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            CustomerLevelDocumentBuilder builder = new CustomerLevelDocumentBuilder(docId, document, params, retailPrices, itemQuantities, context);

            if (docId > 0) {
                builder.a(OrderRecord.a(docId, connection, false));
                builder.a(ShopLink.a(connection, docId, false));
                builder.b(PriceList.a(docId, connection, false));
                builder.a(Attachments.a(docId, connection, false));
            }
            builder.b();
            builder.a(connection);

            DocumentSession sesion = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            sesion.b();
            if (!saveOptions.b() && isMini) {
                Notifier.a(connection, true, saveOptions.a(), builder.docId, context.j(), false);
            }
            builder.p();
            sesion.a();
            commitTransactionIfNeeded(connection, context);

            return builder.c(context.a().f());

        } catch (Exception ex) {
            if (context.o()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    public static ArrayList<ReplicationPriceChange> buildReplicationItems(SqlConnection connection, Struct document, int docId) {
        ArrayList<ReplicationPriceChange> replicationRecords = new ArrayList<ReplicationPriceChange>();
        try {
            // A non-numeric parameter value throws here and falls to the outer catch, which
            // returns an empty list.
            int purchaseChangesMode = Integer.valueOf(ConfigReader.a(connection, PcmParameter.pcmparZakupyAutomatycznePrzeceny));
            boolean purchaseStockUpdate = false;
            boolean priceLevelSales = false;
            int incomeResponseMode = 0;
            try {
                ConfigReader configObjUpdadePrices = ConfigReader.d(connection, "Zakupy", "AktualizacjaCenyEwPrzyPotwWDrodze", false);
                purchaseStockUpdate = configObjUpdadePrices.d().equalsIgnoreCase("1") && isParamEnabled(connection, PcmParameter.pcmparZakupyAktualizacjaCenZakupu, false);

                configObjUpdadePrices = ConfigReader.d(connection, "Zakupy", "ZakupyAktualizacjaCenSprzedazy", false);
                priceLevelSales = configObjUpdadePrices.d().equalsIgnoreCase("1");

            } catch (Exception ex) {
                // If either purchase setting cannot be read, no item is changed at all.
                return new ArrayList<ReplicationPriceChange>();
            }

            try {            
                if (purchaseStockUpdate) {
                    int centralaId = Integer.valueOf(ConfigReader.a(connection, PcmParameter.pcmparFirmaNrSklepu));
                    ConfigReader config = ConfigReader.d(connection, "_ModulyDod", "IleSklepowWSieci", false);
                    // incomeResponseMode becomes 1 only when purchaseStockUpdate is on, the
                    // network shop count is above 0 and the company shop number is above 0. Any
                    // failure while reading these leaves it at 0.
                    if (config != null && Integer.valueOf(config.d()).intValue() > 0 && centralaId > 0) {
                        incomeResponseMode = 1;
                    }
                }
            } catch (Exception ex) {
                incomeResponseMode = 0;
                ex.printStackTrace();
            }

            int isPending = document.e("IsPending");
            JsonArray jsonArray = document.i("DocItems");
            for (int i = 0; i < jsonArray.b(); i++) {
                // The IsPending test does not depend on i. With any value other than 0, 2 or 4, no
                // item is touched and the list comes back empty. A null IsPending fails on
                // unboxing and also ends in an empty list.
                if (isPending == 0 || isPending == 2 || isPending == 4) {

                    Struct jsonObject = ((Struct) jsonArray.a(i));
                    Amount retailPriceNetto = AmountParser.a(jsonObject.a("RETAILPRICENETTO"));
                    Amount purchasePriceNetto = AmountParser.a(jsonObject.a("CORRECTEDPURCHASEPRICENETTO"));

                    int itemId = Integer.parseInt(jsonObject.g("EXTERNALID"));
                    ItemRepository itemRecord = ItemRepository.a(connection, itemId, false, false);
                    Amount previousPurchasePriceNetto = itemRecord.w(); 

                    if (priceLevelSales) {

                        Amount priceSale = null;
                        try {
                            int shopId = ShopSettings.a(connection, document.e("SHOPNUMBER"), false, false).b();

                            if (jsonObject.m("EXTERNALPOSSITION") && document.m("DOCID")) {
                                int extPosition = Integer.valueOf(jsonObject.g("EXTERNALPOSSITION"));
                                // wyliczamy cene bazowa
                                DocItemRepository docItemRecord = DocItemRepository.a(Integer.valueOf(document.g("DOCID")), extPosition, 7, connection, false);
                                if (docItemRecord != null) {
                                    priceSale = AmountParser.a(docItemRecord.e()).a(AmountParser.a(10_000), 4);
                                }
                            }

                            Amount[] ceny = new Amount[0];
                            StockLevel sl = null;
                            if (priceSale != null) {
                                ceny = PriceHistory.a(itemId, connection, false);
                                sl = StockLevel.a(connection, shopId, itemId, false);
                            }
                            if ((ceny != null && ceny.length != 0) || sl != null) {
                                if (sl != null) {
                                    ItemNote itemNote = ItemNote.a(connection, itemId, shopId, 1023, false);
                                    if (itemNote != null) {
                                        String noteString = "";
                                        try {
                                            // the second field of the note holds the price
                                            String[] noteParts = itemNote.e().split(";", 5);
                                            for (int i1 = 0; i1 < noteParts.length; i1++) {
                                                if (i1 == 1) {
                                                    noteString += priceSale.a("0.0000");
                                                } else {
                                                    noteString += noteParts[i1];
                                                }
                                                if (i1 < noteParts.length - 1) {
                                                    noteString += ";";
                                                }
                                            }
                                            if (noteString.length() > 0) {
                                                itemNote.b(noteString);
                                                itemNote.a(true, connection, false);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        sl.a(priceSale);
                                        sl.a(true, connection, false);

                                        ArrayList<ReplicationItem> replicationList = new ArrayList<ReplicationItem>();
                                        replicationList.add(ReplicationItem.a(connection, itemRecord.b(), docId, false));
                                        if (replicationList.size() > 0) {
                                            replicationRecords.add(new ReplicationPriceChange(itemRecord.b(), itemRecord.d(), itemRecord.j(), itemRecord.j(), replicationList, itemRecord.l(), purchasePriceNetto, previousPurchasePriceNetto, retailPriceNetto, true, false, false));
                                        }
                                    }
                                } else if (ceny != null && ceny.length > 0) {
                                    String itemReplString = "";
                                    try {
                                        String[] params = PriceHistory.b(itemId, PriceKinds.kolnotStareCeny.a(), connection, false);
                                        for (int i1 = 0; i1 < params.length; i1++) {
                                            // Rebuilds the stored price history with the part at
                                            // index 2 replaced by priceSale. For example,
                                            // "x;y;z;w" becomes "x;y;<price>;w". If the parts
                                            // cannot be read, itemReplString stays empty and
                                            // nothing is written.
                                            if (i1 == 2) {
                                                itemReplString += priceSale.a("0.0000");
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
                                    if (itemReplString.length() > 0) {
                                        PriceHistory.a(itemId, PriceKinds.kolnotStareCeny.a(), itemReplString, connection, false);
                                    }
                                }
                            } else {
                                // Reached whenever neither a price history nor a stock level was
                                // loaded above.
                                itemRecord.b(priceSale);
                                ArrayList<ReplicationItem> replicationList = new ArrayList<ReplicationItem>();
                                // Only modes 1 to 4 fill replicationList. Modes 2 and 4 keep only
                                // entries passing replItem.c().k(). Any other mode adds no
                                // ReplicationPriceChange for this item.
                                switch (purchaseChangesMode) {
                                    case 1: {
                                        replicationList.add(ReplicationItem.a(connection, itemRecord.b(), docId, false));
                                    }
                                    break;
                                    case 2: {
                                        ReplicationItem replItem = ReplicationItem.a(connection, itemRecord.b(), docId, false);
                                        if (replItem.c().k()) {
                                            replicationList.add(replItem);
                                        }
                                    }
                                    break;
                                    case 3: {
                                        replicationList.addAll(ReplicationItem.b(connection, itemRecord.b(), false));
                                    }
                                    break;
                                    case 4: {
                                        for (ReplicationItem replItem : ReplicationItem.b(connection, itemRecord.b(), false)) {
                                            if (replItem.c().k()) {
                                                replicationList.add(replItem);
                                            }
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                if (replicationList.size() > 0) {
                                    replicationRecords.add(new ReplicationPriceChange(itemRecord.b(), itemRecord.d(), itemRecord.j(), itemRecord.j(), replicationList, itemRecord.l(), purchasePriceNetto, previousPurchasePriceNetto, retailPriceNetto, true, false, false));
                                }
                            }
                        } catch (Exception assignEx) {
                            assignEx.printStackTrace();
                        }
                    }

                    Amount nowaPrzecena = itemRecord.l().d(purchasePriceNetto).a();

                    // The purchase price is written only when nowaPrzecena is above 0.0080 and
                    // purchaseStockUpdate is on. In incomeResponseMode it is further limited to
                    // items with an empty R() and W() equal to 0.
                    if (purchaseStockUpdate && nowaPrzecena.b(AmountParser.a(0.0080)) > 0) {
                        if (incomeResponseMode != 0) {
                            if ((itemRecord.R() == null || itemRecord.R().length() == 0) && itemRecord.W() == 0) {
                                itemRecord.a(purchasePriceNetto);
                            }
                        } else {
                            itemRecord.a(purchasePriceNetto);
                        }
                    }

                    // Each processed item is saved here, whether or not any of the branches above
                    // changed it.
                    itemRecord.a(true, connection, false);
                }
            }
            return replicationRecords;
        } catch (Exception ex) {
            ex.printStackTrace();
            // the items saved before the failure keep their records
            return replicationRecords;
        }
    }

    public static Struct saveDocumentWithShopTarget(SqlConnection connection, Struct document, boolean defaultNumber, DocumentContext context, boolean isMini, SaveOptions saveOptions) throws DocumentException {
        int docId = -1;
        if (document.k("IsDokUpdate") && document.b("IsDokUpdate")) {
            docId = readDocId(document);
        }
        try {
            JsonArray jsonArray = document.i("DocItems");
            boolean isSourceRetailVatMode = isParamEnabled(connection, PcmParameter.pcmparSprzedazPodatekOdBrutto, false);
            ParamMap params = new ParamMap();
            if (!document.k("Part") || (document.k("Part") && document.e("Part") == 0)) {
                int shopId = context.b();
                ParamFiller.a(context, connection, document, params, shopId, context.a().f(), false);
                // A new number is requested only for the first part when defaultNumber is set. It
                // is built from the issue date, the shop and the optional target shop. A
                // non-numeric TargetShopId throws.
                if (defaultNumber) {
                    Money docDate = Clock.a(document.c("issuedatetime"));
                    Integer targetShop = null;
                    if (document.k("TargetShopId") && document.g("TargetShopId") != null) {
                        targetShop = ParamFiller.c(connection, Integer.parseInt(document.g("TargetShopId")));
                    }
                    params.a("NowyNumerDokumentu", ParamFiller.a(connection, 2, shopId, docDate.l(), targetShop));
                }
            } else if (docId == -1) {
                docId = readDocId(document);
            }

            HashSet<Integer> support = new HashSet<Integer>();
            for (int i = 0; i < jsonArray.b(); i++) {
                Struct jsonObject = ((Struct) jsonArray.a(i));
                support.add(Integer.valueOf(jsonObject.g("ExternalId")));
            }

            HashMap<Integer, Amount> retailPrices = new HashMap<Integer, Amount>();
            HashMap<Integer, Amount> itemQuantities = new HashMap<Integer, Amount>();
            if (support.size() > 0) {
                retailPrices = PriceLookup.a(support, context.b(), connection, false);
                itemQuantities = PriceLookup.a(support, connection, false);
            }
            int usedPriceLevel = 5;
            // The level comes from PriceLevelRepository for context.e() when context.d() is 1;
            // otherwise it stays at 5.
            if (context.d() == 1) {
                usedPriceLevel = PriceLevelRepository.a(context.e(), connection, false).e("poziomcensprzedazy");
                params.a("PriceLevelFromCustomer", true);
            }
            params.a("Opcja1", 0);
            params.a("PoziomCen", usedPriceLevel);
            params.a("CenySpBrutto", isSourceRetailVatMode ? 1 : 0);

            if (document.k("isSourceRetailVatFromValue") && document.b("isSourceRetailVatFromValue")) {
                params.a("Opcja3", 1);
            }

            // CenyZakBrutto is taken from the first item, and only for new documents.
            if (docId == -1) {
                if (document.k("DocItems") && document.i("DocItems").b() > 0) {
                    Struct item = (Struct) document.i("DocItems").a(0);
                    if (item.k("issourcepurchasevaluebrutto")) {
                        params.a("CenyZakBrutto", item.b("issourcepurchasevaluebrutto") ? 1 : 0);
                    }
                }
            }

            SaleBuilder builder = new SaleBuilder(docId, document, params, retailPrices, itemQuantities, context, defaultNumber);

            if (docId > 0) {
                builder.a(OrderRecord.a(docId, connection, false));
                builder.a(ShopLink.a(connection, docId, false));
                builder.b(PriceList.a(docId, connection, false));
                builder.a(Attachments.a(docId, connection, false));
                builder.b(Reservations.a(docId, connection, false));
            }
            builder.b();
            builder.a(connection);

            DocumentSession sesion = new DocumentSession(connection, builder);
            beginTransactionIfNeeded(connection, context);
            sesion.b();
            if (!saveOptions.b() && isMini) {
                Notifier.a(connection, true, saveOptions.a(), builder.docId, context.j(), false);
            }
            builder.p();
            sesion.a();
            commitTransactionIfNeeded(connection, context);

            return builder.c(context.a().f());

        } catch (Exception ex) {
            if (context.o()) {
                rollbackTransaction(connection);
            }
            throw new DocumentException(ex.getMessage(), ex);
        }
    }

    /**
     * DocId wins over DokId. DocId is parsed from text and throws when it is not a number; a null
     * DokId throws on unboxing. Returns -1 when neither key is present.
     */
    private static int readDocId(Struct document) {
        int docId = -1;
        if (document.k("DocId")) {
            docId = new Integer(document.g("DocId")).intValue();
        } else if (document.k("DokId")) {
            docId = document.e("DokId").intValue();
        }

        return docId;
    }

    /**
     * Only a value of exactly 1 gives true, and 0 or 2 give false. defaultValue is returned only
     * when the parameter cannot be read or parsed.
     */
    private static boolean isParamEnabled(SqlConnection conn, PcmParameter param, boolean defaultValue) {
        boolean defaultNumber = defaultValue;
        try {
            defaultNumber = (Integer.parseInt(ConfigReader.a(conn, param)) == 1) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultNumber;
    }

    /**
     * Both open failures surface as one DocumentException. Nothing happens when context.o() is
     * false.
     */
    private static void beginTransactionIfNeeded(SqlConnection conn, DocumentContext context) throws DocumentException {
        if (context.o()) {
            try {
                try {
                    conn.c();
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

    private static void commitTransactionIfNeeded(SqlConnection conn, DocumentContext context) throws DocumentException {
        if (context.o()) {
            try {
                conn.e();
            } catch (SQLException ex) {
                throw new DocumentException("Nie mozna zatwierdzić transakcji", ex);
            } catch (SqlRuntimeException ex) {
                throw new DocumentException("Nie mozna zatwierdzić transakcji", ex);
            }
        }
    }

    /**
     * Called only from catch blocks. Failures are printed so that the original exception is the
     * one rethrown.
     */
    private static void rollbackTransaction(SqlConnection conn) {
        try {
            conn.f();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlRuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing CentralaDlaMiniMarketa is reported as a DocumentException. A non-numeric value
     * throws NumberFormatException instead.
     */
    public static int readCentralShopId(SqlConnection conn) throws DocumentException {
        String centralaDlaMiniMarketa = ConfigStore.a("Firma", "CentralaDlaMiniMarketa", conn, false);
        if (centralaDlaMiniMarketa == null) {
            throw new DocumentException("Brak parametru konfiguracji Pc Market : CentralaDlaMiniMarketa");
        }
        return ShopRepository.a(new Integer(centralaDlaMiniMarketa), conn, false, ShopFlags.a());
    }
}
