/*
 * Names the kinds of packets. The constant's name is the first part of a packet header and is
 * matched with PacketType.valueOf when reading, so renaming a constant changes the wire format.
 */
package unnamed;

/**
 * Rodzaj pakietu
 */
enum PacketType {
	/** pierwszy pakiet klienta: tryb pracy polaczenia i klucz */
	Hello,
	/** sprawdzenie aktywnosci polaczenia i odpowiedz na nie */
	Check,
	RegisterResource,
	LockResource,
	ReleaseResource,
	CloseConnection,
	StopServer,
	/** zapytanie lub zadanie do zasobu */
	UdrData,
	/** komunikat tekstowy lub odpowiedz na niego */
	Message,
	/** wynik w postaci struktury */
	Response,
	/** wynik bez danych: Success i Text */
	Result,
	/** wynik w postaci iteratora: pierwsza strona wierszy */
	IteratorResponse,
	/** pobranie kolejnej strony wierszy iteratora i odpowiedz z nia */
	IteratorNext,
	/** zamkniecie iteratora przed koncem */
	IteratorClose
}
