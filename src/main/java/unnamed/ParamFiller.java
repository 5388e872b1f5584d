/*
 * Fills the Dok header parameters of a document from its fields, and works out a shop's warehouse
 * and a warehouse's next document number by querying the connection.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Fills the header parameters (Dok columns) of a document being saved, and numbers documents. */
public class ParamFiller {

    /** Header columns from the document: type, warehouse, number, date, customer, operator, status, texts. */
    public static void fillHeader(DocumentContext context, SqlConnection conn, Struct document, ParamMap params, int shopId, int docType, boolean close) {
        params.put("TypDok", docType);
        params.put("MagId", shopId);
        params.put("NrDok", document.getString("DocNumber"));
        params.put("Data", document.getDate("issuedatetime"));
        if (document.hasValue("CustomerExternalId")) {
            // Integer.valueOf throws NumberFormatException when the external id is not a whole
            // number; without the field, KontrId is left unset.
            params.put("KontrId", Integer.valueOf(document.getString("CustomerExternalId")));
        }
        if (document.hasValue("OperatorExtId")) {
            params.put("UzId", Integer.valueOf(document.getString("OperatorExtId")));
        }
        params.put("Status", document.hasValue("Status") ? document.getInt("Status") : 0);
        params.put("Aktywny", 1);
        params.put("Uwagi", document.getString("Comment"));
        params.put("NrSystemowy", document.getString("SystemNumber"));
    }

    /** The warehouse (MagId) of the shop SklepId, or null. */
    public static Integer findWarehouseId(SqlConnection conn, int shopId) throws DocumentException {
        Struct row = SqlParam.querySingle(conn, "SELECT MagId FROM Sklep WHERE SklepId = :SklepId", ShopRepository.list("SklepId", shopId), null, false);
        // A shop with no row gives null.
        return row == null ? null : row.getInt("MagId");
    }

    /**
     * The next document number of the warehouse in the period of date (1 a year, 2 a month): the
     * count of its documents in that period plus one, then the period, then the target warehouse
     * if any, e.g. "7/03/2024/2".
     */
    public static String nextDocumentNumber(SqlConnection conn, int period, int shopId, Date date, Integer targetShop) throws DocumentException {
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        // Moves the start to midnight on the first day of the date's month for period 2, and on
        // the first of January of its year for any other period value.
        from.set(from.get(Calendar.YEAR), period == 2 ? from.get(Calendar.MONTH) : 0, 1, 0, 0, 0);
        // The six-field set leaves the milliseconds as they were, so they are cleared to put the
        // start exactly at midnight.
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        // The end is one month or one year later and is exclusive, to match Data < :Do in the
        // query.
        to.add(period == 2 ? Calendar.MONTH : Calendar.YEAR, 1);
        ArrayList<SqlParam> params = ShopRepository.list("MagId", shopId);
        params.add(new SqlParam("Od", from.getTime(), java.sql.Types.TIMESTAMP));
        params.add(new SqlParam("Do", to.getTime(), java.sql.Types.TIMESTAMP));
        Struct row = SqlParam.querySingle(conn, "SELECT COUNT(*) AS Ile FROM Dok WHERE MagId = :MagId AND Data >= :Od AND Data < :Do", params, null, false);
        // For example, 6 documents in month 03 with period 2 give "7/03/" followed by the year.
        // With target warehouse 2, the full number ends in "/2".
        String number = (row.getInt("Ile") + 1) + "/" + new SimpleDateFormat(period == 2 ? "MM/yyyy" : "yyyy").format(date);
        return targetShop == null ? number : number + "/" + targetShop;
    }
}
