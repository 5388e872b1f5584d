/*
 * Default methods that query the document tables through the implementor's connection. One returns
 * the list rows with the sender and shop joined in. The other returns a single header Struct with
 * its lines attached under DocItems. Both go through SqlParam with named parameters built by
 * ShopRepository.list.
 */
package unnamed;

import java.util.List;

/**
 * The application's database as it reads documents (SaleDatabase is one): the rows of a document
 * list, and one document with its lines.
 */
public interface DocumentReader {

    SqlConnection getConnection();

    /** The active documents of the type, as rows of a document list, oldest first. */
    default List<Struct> readDocuments(int type) throws DocumentException {
        // The LEFT JOINs keep documents that have no sender or shop, and COALESCE turns a missing
        // Status or shop number into 0 rather than null.
        return SqlParam.queryAll(getConnection(), "SELECT d.DokId AS DocId, d.Data AS Date, d.Uwagi AS Description, d.TypDok AS Type, k.Nazwa AS SenderName,"
                + " d.NrDok AS Number, d.Zmiana AS LastUpdate, COALESCE(d.Status, 0) AS Status, COALESCE(s.NrSklepu, 0) AS ShopNumber, d.WartDetNetto AS TotalRetailNetto,"
                + " d.WartDetBrutto AS TotalRetailBrutto FROM Dok d LEFT JOIN Kontrahent k ON k.KontrId = d.KontrId LEFT JOIN Sklep s ON s.MagId = d.MagId"
                + " WHERE d.TypDok = :TypDok AND d.Aktywny = 1 ORDER BY d.Data", ShopRepository.list("TypDok", type), false);
    }

    /** The document's header with its lines in DocItems; a missing document is an error. */
    default Struct readDocument(DocumentId id, ProgressDialog progress) throws DocumentException {
        Struct document = SqlParam.querySingle(getConnection(), "SELECT * FROM Dok WHERE DokId = :DokId", ShopRepository.list("DokId", id.intValue()), null, false);
        // A null from querySingle means no row matched the id, and that becomes an error rather
        // than an empty document.
        if (document == null) {
            throw new DocumentException("Nie znaleziono dokumentu o dokid = " + id);
        }
        // Lines are read in Kolejnosc order into an array, so callers see them in their stored
        // position order.
        JsonArray items = new JsonArray();
        items.addAll(SqlParam.queryAll(getConnection(), "SELECT * FROM PozDok WHERE DokId = :DokId ORDER BY Kolejnosc", ShopRepository.list("DokId", id.intValue()), false));
        document.put("DocItems", items);
        // Reports how many lines were read, so 12 lines give a status ending in 12.
        progress.setStatusText("Odczytano pozycji: " + items.size());
        return document;
    }
}
