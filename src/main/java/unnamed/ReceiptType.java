/*
 * A plain enum; ReceiptState starts with SprzedazDet as its type.
 */
package unnamed;

/** The kinds of receipts and documents a sale makes. */
public enum ReceiptType {
	SprzedazDet, FakturaVATOnline, WZOnline, WZParOnline, RWOnline, PrzyjecieOpakowan, WydaniePrezentu, WydaniePrezentuFiskalnego
}
