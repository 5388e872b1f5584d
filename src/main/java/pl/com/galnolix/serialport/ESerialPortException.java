/*
 * A checked exception that carries only a message, with no cause.
 */
package pl.com.galnolix.serialport;

/** A serial port or its native library could not be had. */
public class ESerialPortException extends Exception {

	public ESerialPortException(String message) {
		super(message);
	}
}
