/*
 * A tag is made through its static factories, which pack the value into bytes once; the getters
 * decode those bytes back. Numeric values all go through bcd, which left-pads the decimal digits
 * with zeros to a fixed byte count. They come back through getValueAsN and digits, which reject
 * any nibble above 9. Only createANValue keeps an encoding; the other factories leave it null.
 */
package pl.com.galnolix.cardpayment;

import java.math.BigDecimal;
import java.nio.charset.Charset;

import unnamed.Amount;
import unnamed.AmountParser;

/**
 * One tag of a PeP terminal message: a two-byte field (0xDFnn), a length byte and the value.
 * Values are BCD (amounts in grosze), BCDI (whole numbers), N (digits packed as BCD) or AN (text in
 * the link's encoding).
 */
public class TTag {

	private final int field;
	private final byte[] value;
	private final String encoding;

	public TTag(int field, byte[] value, String encoding) {
		this.field = field;
		this.value = value;
		this.encoding = encoding;
	}

	/** The operation code (1 sale, 3 refund, 112-114 reports...) as a two-byte BCDI value. */
	public static TTag createDF01(byte high, byte low) {
		// high and low form one number before encoding: 0 and 112 give 112, packed as 01 12. Any
		// value past 9999, such as one with high 40, makes bcd throw.
		return createBCDIValue((byte) 0xDF, (byte) 0x01, ((high & 0xFF) << 8) | (low & 0xFF), 2);
	}

	/** An amount in grosze, len bytes of BCD; pad false leaves out the leading zero bytes. */
	public static TTag createBCDValue(byte tag1, byte tag2, Amount amount, int len, boolean pad) {
		// Example: 12.345 rounds half up to 1235 grosze. With len 6, pad true gives 00 00 00 00 12
		// 35 and pad false gives 12 35. An odd digit count such as 500 becomes 05 00.
		String digits = amount.toBigDecimal().movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
		return new TTag(field(tag1, tag2), bcd(digits, pad ? len : Math.min(len, (digits.length() + 1) / 2)), null);
	}

	public static TTag createBCDIValue(byte tag1, byte tag2, int value, int len) {
		return new TTag(field(tag1, tag2), bcd(Integer.toString(value), len), null);
	}

	/** Digits, packed two a byte; an odd count gets a leading zero. */
	public static TTag createNValue(byte tag1, byte tag2, String digits) {
		return new TTag(field(tag1, tag2), bcd(digits, (digits.length() + 1) / 2), null);
	}

	public static TTag createANValue(byte tag1, byte tag2, String text, String encoding) {
		return new TTag(field(tag1, tag2), text.getBytes(Charset.forName(encoding)), encoding);
	}

	public int getField() {
		return field;
	}

	public byte[] getValue() {
		return value;
	}

	/** Throws NumberFormatException when the value is not BCD. */
	public int getValueAsBCDI() {
		// Digits beyond the range of int also throw NumberFormatException, from parseInt.
		return Integer.parseInt(digits());
	}

	public Amount getValueAsBCD() {
		// Example: bytes 00 12 34 read as 001234, which is 12.34.
		return AmountParser.fromDecimal(new BigDecimal(digits()).movePointLeft(2));
	}

	public String getValueAsAN() {
		// Tags from the numeric factories have no encoding and are read with the platform's
		// default charset.
		return new String(value, encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
	}

	/** The value as hex digits: a BCD value reads as its number, any other value as a dump. */
	public String getValueAsN() {
		StringBuilder s = new StringBuilder();
		for (byte b : value) {
			// Each byte gives two upper-case hex digits, high nibble first, so 0x1A gives "1A".
			s.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
					.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return s.toString();
	}

	private String digits() {
		String n = getValueAsN();
		// An empty value also fails here, because the pattern needs at least one digit.
		if (!n.matches("[0-9]+")) {
			throw new NumberFormatException("Wartość znacznika " + Integer.toHexString(field).toUpperCase() + " nie jest BCD: " + n);
		}
		return n;
	}

	private static int field(byte tag1, byte tag2) {
		// Example: 0xDF and 0x01 give 0xDF01. The mask with 0xFF keeps a negative byte from
		// spreading its sign into the high bits.
		return ((tag1 & 0xFF) << 8) | (tag2 & 0xFF);
	}

	private static byte[] bcd(String digits, int len) {
		// Too many digits or a minus sign throw IllegalArgumentException, so 123 does not fit into
		// one byte.
		if (digits.length() > len * 2 || digits.startsWith("-")) {
			throw new IllegalArgumentException("Wartość " + digits + " nie mieści się w " + len + " bajtach BCD");
		}
		// Zeros are added on the left only: "7" in two bytes becomes "0007", packed as 00 07.
		String padded = "0".repeat(len * 2 - digits.length()) + digits;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) ((Character.digit(padded.charAt(2 * i), 10) << 4) | Character.digit(padded.charAt(2 * i + 1), 10));
		}
		return out;
	}
}
