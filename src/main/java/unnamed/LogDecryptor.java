/*
 * Turns one Base64 log line back into UTF-8 text by checking the header, deriving key and IV from
 * the password and the line's salt, and AES-CBC-decrypting the rest. setPassword must be called
 * before decrypt, or password.toCharArray throws NullPointerException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts one log line: the one-line Base64 output of
 * "openssl enc -aes-256-cbc -pbkdf2 -a -A -pass pass:PASSWORD" ("Salted__", 8 bytes of salt, then
 * the ciphertext; key and IV from PBKDF2-HMAC-SHA256, 10000 iterations).
 */
public class LogDecryptor {

	private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);

	private String password;

	public void setPassword(String password) {
		this.password = password;
	}

	/** Throws on a line that is not such a text or does not decrypt with the password. */
	public String decrypt(String line) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(line.trim());
		// Fewer than 16 bytes leaves no room for the 8-byte header and the 8-byte salt; text that
		// is not Base64 fails before this with IllegalArgumentException from the decoder, not with
		// GeneralSecurityException.
		if (data.length < 16 || !Arrays.equals(Arrays.copyOf(data, 8), MAGIC)) {
			throw new GeneralSecurityException("Brak nagłówka Salted__");
		}
		// Asks PBKDF2 for 48 bytes (384 bits): the first 32 become the AES-256 key and the next 16
		// the IV.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOfRange(data, 8, 16), 10000, 48 * 8);
		byte[] keyIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
		// The ciphertext starts at byte 16; a wrong password normally fails here with
		// BadPaddingException, which is a GeneralSecurityException.
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}
}
