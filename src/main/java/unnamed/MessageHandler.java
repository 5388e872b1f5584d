/*
 * Implementations receive a server text and may reply via listener.
 */
package unnamed;

/**
 * Obsluguje komunikaty tekstowe wysylane przez serwer; odpowiedz wraca przez listener
 */
interface MessageHandler {

	void handleMessage(String text,MessageListener listener);
}
