/*
 * Pairs each direction with the character '0' or '1' written into frames.
 */
package unnamed;

/** Who a PeP message is sent to; its code is the first byte of the frame's body. */
enum MessageDirection {
	UP0_toTerminal('0'), UP1_toPC('1');

	final char code;

	MessageDirection(char code) {
		this.code = code;
	}
}
