/*
 * Prints a sample string after converting it from UTF-8 to Windows encoding and turning every
 * character outside 0x20–0xFF, except newline, into an underscore.
 */
package pl.com.galnolix.eventlog.encryption;

import unnamed.CardPaymentUtils;
import unnamed.TextEncoding;

public class asds
{
	public static void main(String[] args)
	{
		String windowsText = CardPaymentUtils.convertEncoding("\nas\u015b\u0107\u0105dasd()*[]zzzz\n", TextEncoding.UTF8, TextEncoding.WINDOWS);
				windowsText = windowsText.replaceAll("[^\\x20-\\xFF^\\x0A]", "_");
		System.out.println(windowsText);
	}
}
