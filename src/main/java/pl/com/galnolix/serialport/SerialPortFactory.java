/*
 * Static factories that return a new port object on every call; only the native variant declares
 * ESerialPortException.
 */
package pl.com.galnolix.serialport;

/** Makes the ports that devices are reached through. */
public class SerialPortFactory {

	/** A port over the native library at dllPath (TNativeSerialPort.dll). */
	public static ISerialPort createNative(String dllPath) throws ESerialPortException {
		return new NativeSerialPort(dllPath);
	}

	/** The port used when the device is not on RS232 through the native library. */
	public static ISerialPort createDefault() {
		return new JavaSerialPort();
	}

	/** A new port for a device reached by its connect string ("ip;port"). */
	public static ISerialPort createSerialPort() {
		// Makes the same kind of port as createDefault, a new JavaSerialPort on each call.
		return new JavaSerialPort();
	}
}
