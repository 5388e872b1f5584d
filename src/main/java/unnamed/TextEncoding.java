/*
 * Plain constants with no data; nothing here converts text.
 */
package unnamed;

/** How a text is held: UTF8 as Unicode text, WINDOWS as one char per windows-1250 byte, ASCII in 7 bits. */
public enum TextEncoding {
	UTF8, ASCII, WINDOWS
}
