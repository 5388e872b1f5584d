package unnamed;

public class TransferBlock {
	public String text;			// tresc
	public int status;
	public int errorCode;		// kod bledu
	public byte[] data;			// dane
	public String fileName;		// nazwa pliku
	public byte[] checksum; 	// kontrola sumy
	public String message;		// komunikat

	/**
	 * Every reference field starts as an empty, non-null value, and data and checksum start with
	 * length zero. The fields stay public and can still be set to null later.
	 */
	public TransferBlock() {
		text = "";
		status = 0;
		errorCode = 0;
		fileName = "";
		message = "";
		data = new byte[0];
		checksum = new byte[0];
	}

}
