package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Fills the header parameters (Dok columns) of a document being saved, and numbers documents. */
public class ParamFiller {

    /** Header columns from the document: type, warehouse, number, date, customer, operator, status, texts. */
    public static void a(DocumentContext context, SqlConnection conn, Struct document, ParamMap params, int shopId, int docType, boolean close) {
        params.a("TypDok", docType);
        params.a("MagId", shopId);
        params.a("NrDok", document.g("DocNumber"));
        params.a("Data", document.c("issuedatetime"));
        if (document.m("CustomerExternalId")) {
            params.a("KontrId", Integer.valueOf(document.g("CustomerExternalId")));
        }
        if (document.m("OperatorExtId")) {
            params.a("UzId", Integer.valueOf(document.g("OperatorExtId")));
        }
        params.a("Status", document.m("Status") ? document.e("Status") : 0);
        params.a("Aktywny", 1);
        params.a("Uwagi", document.g("Comment"));
        params.a("NrSystemowy", document.g("SystemNumber"));
    }

    /** The warehouse (MagId) of the shop SklepId, or null. */
    public static Integer c(SqlConnection conn, int shopId) throws DocumentException {
        Struct row = SqlParam.querySingle(conn, "SELECT MagId FROM Sklep WHERE SklepId = :SklepId", ShopRepository.list("SklepId", shopId), null, false);
        return row == null ? null : row.getInt("MagId");
    }

    /**
     * The next document number of the warehouse in the period of date (1 a year, 2 a month): the
     * count of its documents in that period plus one, then the period, then the target warehouse
     * if any, e.g. "7/03/2024/2".
     */
    public static String a(SqlConnection conn, int period, int shopId, Date date, Integer targetShop) throws DocumentException {
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        from.set(from.get(Calendar.YEAR), period == 2 ? from.get(Calendar.MONTH) : 0, 1, 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.add(period == 2 ? Calendar.MONTH : Calendar.YEAR, 1);
        ArrayList<SqlParam> params = ShopRepository.list("MagId", shopId);
        params.add(new SqlParam("Od", from.getTime(), java.sql.Types.TIMESTAMP));
        params.add(new SqlParam("Do", to.getTime(), java.sql.Types.TIMESTAMP));
        Struct row = SqlParam.querySingle(conn, "SELECT COUNT(*) AS Ile FROM Dok WHERE MagId = :MagId AND Data >= :Od AND Data < :Do", params, null, false);
        String number = (row.getInt("Ile") + 1) + "/" + new SimpleDateFormat(period == 2 ? "MM/yyyy" : "yyyy").format(date);
        return targetShop == null ? number : number + "/" + targetShop;
    }
}
