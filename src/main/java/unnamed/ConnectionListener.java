/*
 * Implemented by objects that must react to both events; neither callback takes arguments or
 * returns anything.
 */
package unnamed;

/**
 * Obiekt powiadamiany o utracie i odzyskaniu polaczenia z serwerem
 */
interface ConnectionListener {

	void connectionLost();

	void connectionRestored();
}
