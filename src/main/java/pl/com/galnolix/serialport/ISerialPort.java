package pl.com.galnolix.serialport;

/** A port that a device (fiscal printer, card terminal) is reached through: RS232 or "ip;port". */
public interface ISerialPort {
}
