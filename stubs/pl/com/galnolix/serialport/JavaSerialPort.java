// Stand-in for the serial/TCP port of the serial-port library that reaches devices without the
// native DLL (a device link that can't be had here); nothing in this program reads or writes it.
package pl.com.galnolix.serialport;

class JavaSerialPort implements ISerialPort {
}
