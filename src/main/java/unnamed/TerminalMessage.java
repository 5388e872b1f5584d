/*
 * Parses one received frame into a direction, type, operation, text value and binary tags. It
 * checks the envelope and LRC first, then reads a five-character header, the value up to the first
 * FS, and tags up to ETX. Unknown header codes leave their field null, and a malformed frame or
 * tag throws.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;

/**
 * One frame of TerminalLink, read. A direction, type or operation that the codec does not know is
 * left null, so the readers skip the message.
 */
class TerminalMessage {

	final MessageDirection direction;
	final MessageType type;
	final OperationCode operation;
	final String value;
	final List<TTag> tags = new ArrayList<>();

	TerminalMessage(TerminalLink tl, byte[] frame) throws ECardPaymentException {
		int n = frame.length;
		// A frame is refused if it is under 11 bytes, lacks STX first or ETX second to last, or
		// its last byte differs from lrc.
		if (n < 11 || frame[0] != TerminalLink.STX || frame[n - 2] != TerminalLink.ETX || frame[n - 1] != TerminalLink.lrc(frame)) {
			throw new ECardPaymentException("Niepoprawna ramka z terminala: " + TerminalLink.hex(frame));
		}
		// Bytes 3 to 7 hold the direction char, two type chars and two operation digits.
		String head = new String(frame, 3, 5, StandardCharsets.US_ASCII);
		direction = head.charAt(0) == MessageDirection.UP0_toTerminal.code ? MessageDirection.UP0_toTerminal
				: head.charAt(0) == MessageDirection.UP1_toPC.code ? MessageDirection.UP1_toPC : null;
		type = head.startsWith("01", 1) ? MessageType.tt_01CardPayment : null;
		OperationCode op = null;
		// Operation code 5 matches a header ending "05". There is no break, so a later match
		// overrides an earlier one.
		for (OperationCode o : OperationCode.values()) {
			if (head.endsWith(String.format("%02d", o.code))) {
				op = o;
			}
		}
		operation = op;

		int at = 8;
		while (at < n - 2 && frame[at] != TerminalLink.FS) {
			at++;
		}
		value = new String(frame, 8, at - 8, StandardCharsets.US_ASCII);
		for (at++; at < n - 2; ) {
			// Each tag is two id bytes, one unsigned length byte, then the value. If those three
			// bytes would reach ETX, len is set to n so the check below throws.
			int len = at + 3 > n - 2 ? n : frame[at + 2] & 0xFF;
			if (at + 3 + len > n - 2) {
				throw new ECardPaymentException("Niepoprawny znacznik w ramce z terminala: " + TerminalLink.hex(frame));
			}
			byte[] v = new byte[len];
			System.arraycopy(frame, at + 3, v, 0, len);
			// The id is big-endian, so bytes 0x9F 0x02 give 0x9F02.
			tags.add(new TTag(((frame[at] & 0xFF) << 8) | (frame[at + 1] & 0xFF), v, tl.encoding));
			at += 3 + len;
		}
	}
}
