// Stand-in for the serial port over the native Windows library TNativeSerialPort.dll (a device
// driver that can't run here). Like the library, it fails when the file is missing; it loads
// nothing, and nothing in this program reads or writes a port.
package pl.com.galnolix.serialport;

import java.io.File;

class NativeSerialPort implements ISerialPort {

	NativeSerialPort(String dllPath) throws ESerialPortException {
		if (!new File(dllPath).isFile()) {
			throw new ESerialPortException("Nie można załadować biblioteki portu szeregowego " + dllPath);
		}
	}
}
