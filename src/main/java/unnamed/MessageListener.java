/*
 * Its single method sends one text back; it pairs with MessageHandler.
 */
package unnamed;

/**
 * Odsyla do serwera odpowiedz na komunikat tekstowy
 */
interface MessageListener {

	void onMessage(String text);
}
