/*
 * load, release and reserve work on Rezerwacja rows keyed by document id and line position
 * (Kolejnosc); reserve only fills gaps, so releasing one line and reserving again recreates just
 * that row.
 */
package unnamed;

import java.util.ArrayList;

/** The stock that a document's lines reserve (table Rezerwacja), one row a line. */
public class Reservations extends ArrayList<Struct> {

    public static Reservations load(int docId, SqlConnection conn, boolean close) throws DocumentException {
        Reservations rows = new Reservations();
        rows.addAll(SqlParam.queryAll(conn, "SELECT * FROM Rezerwacja WHERE DokId = :DokId", ShopRepository.list("DokId", docId), close));
        return rows;
    }

    /** Gives back the stock that the line at position reserves. */
    public static void release(SqlConnection conn, int docId, int position, boolean close) throws DocumentException {
        ArrayList<SqlParam> params = ShopRepository.list("DokId", docId);
        params.add(SqlParam.intParam("Kolejnosc", position));
        SqlParam.execute(conn, "DELETE FROM Rezerwacja WHERE DokId = :DokId AND Kolejnosc = :Kolejnosc", params, "", close);
    }

    /** Reserves, in the document's warehouse, the stock of each of its lines that holds no reservation yet. */
    static void reserve(SqlConnection conn, int docId) throws DocumentException {
        // NOT EXISTS makes repeated calls add nothing new: a document with three lines and one
        // reservation gets two rows, each with the line's TowId and Ilosc and the MagId of Dok.
        SqlParam.execute(conn, "INSERT INTO Rezerwacja (DokId, Kolejnosc, TowId, MagId, Ilosc) SELECT p.DokId, p.Kolejnosc, p.TowId, d.MagId, p.Ilosc FROM PozDok p JOIN Dok d ON d.DokId = p.DokId"
                + " WHERE p.DokId = :DokId AND NOT EXISTS (SELECT 1 FROM Rezerwacja r WHERE r.DokId = p.DokId AND r.Kolejnosc = p.Kolejnosc)", ShopRepository.list("DokId", docId), "", false);
    }
}
