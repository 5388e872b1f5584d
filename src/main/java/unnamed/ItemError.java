/*
 * A fixed catalogue of reasons a line is refused, each tied to the text the cashier sees.
 * ItemException builds its message from that text, so the constant identifies the reason in code
 * while the text stays free to change without touching any caller. Renaming a constant breaks
 * every place that refers to it, so names are kept exactly as they stand, spelling included.
 */
package unnamed;

/** Why a receipt line was refused, with the text shown to the cashier. */
public enum ItemError {
	AIRLINE_TICKET_NOT_SET("Nie podano biletu lotniczego"),
	DISCOUNT_ALREADY_SET_FOR_CUSTOMERCARD("Rabat ustalono już dla karty klienta"),
	DISCOUNT_NOT_POSSIBLE_FOR_SOME_ITEMS("Nie można udzielić rabatu na niektóre pozycje"),
	DISCOUNT_TYPE_CANNOT_BE_CHANGED("Nie można zmienić rabatu"),
	ENTERED_ITEM_PRICE_TOO_BIG("Wprowadzona cena jest za duża"),
	ENTERED_ITEM_QUANTITY_TOO_BIG("Wprowadzona ilość jest za duża"),
	EXT_OPERATOR_REQUIRED("Wymagany jest operator zewnętrzny"),
	FISCAL_PRINT_ERROR("Błąd drukarki fiskalnej"),
	ITEM_ALREAD_PRINTED("Pozycja została już wydrukowana"),
	ITEM_EDITION_PERMITTED("Paragon jest otwarty do edycji"),
	ITEM_FISCAL_VERIFICATION_ERROR("Drukarka fiskalna odrzuciła pozycję"),
	ITEM_LOT_NO_LOTS("Błąd zwalniania partii towaru"),
	ITEM_LOT_NO_SELECTED("Nie wybrano partii towaru"),
	ITEM_LOT_NO_SELECTED_NO_ACCEPTED("Nie wybrano partii towaru, pozycja nie została przyjęta"),
	ITEM_LOT_UNSUFFICIENT_QUANTITY("Za mała ilość w partiach towaru"),
	ITEM_NUMER_OUT_OF_RANGE("Numer pozycji poza zakresem"),
	ITEM_PRINT_DISCOUNT_NOT_ALLOWED("Drukarka nie pozwala wydrukować rabatu"),
	ITEM_PRODUCT_NOT_FOUND("Nie znaleziono towaru"),
	ITEM_PRODUCT_PROPERTY_CREATION_ERROR("Błąd odczytu cech towaru"),
	ITEM_QUANTITY_PRECISSION_NOT_COMPATIBLE("Ilość ma za dużo miejsc po przecinku"),
	ITEM_SET_DISCOUNT_ERROR("Błąd ustawiania rabatu"),
	ITEM_SET_PRICE_ERROR("Błąd ustawiania ceny"),
	ITEM_SET_QUANTITY_ERROR("Błąd ustawiania ilości"),
	ITEM_SET_QUANTITY_PETROL_NOT_ALLOWED("Nie można zmienić ilości paliwa"),
	ITEM_SET_TO_RECEIPT_ERROR("Błąd zapisu pozycji na paragonie"),
	ITEM_STOCK_LOCK_ERROR("Błąd rezerwacji stanu magazynowego"),
	ITEM_STOCK_SHORTAGE("Brak wystarczającej ilości towaru na magazynie"),
	ITEM_STOCK_UNLOCK_ERROR("Błąd zwalniania rezerwacji stanu magazynowego"),
	ITEM_VALUE_CANNOT_BE_ZERO("Wartość pozycji nie może być zerowa"),
	LOYALTY_SET_DISCOUNT_ERROR("Błąd naliczania rabatu programu lojalnościowego"),
	MAX_RECEIPT_VALUE_CANNOT_BE_EXCEEDED("Przekroczono maksymalną wartość paragonu"),
	PRESENT_FISCAL("Prezentu nie można wydać na paragonie fiskalnym"),
	RECEIPT_ACCEPT_ERROR("Błąd przyjęcia pozycji na paragon"),
	RECEIPT_ALREADY_CLOSED("Paragon jest już zamknięty");

	/**
	 * Shown as it is, and ItemException appends any detail after a colon.
	 */
	private final String text;

	ItemError(String text) {
		this.text = text;
	}

	/**
	 * Returns the bare message, without any detail.
	 */
	public String getText() {
		return text;
	}
}
