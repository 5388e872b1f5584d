/*
 * Signals a failed packet transfer, keeping its message and, when one is given, the underlying
 * cause.
 */
package unnamed;

/**
 * Blad przesylania pakietu (zapis, odczyt, przekroczony czas, zerwane polaczenie)
 */
class PacketException extends RemoteException {

	PacketException(String message){
		super(message);
	}

	PacketException(String message,Throwable cause){
		super(message,cause);
	}
}
