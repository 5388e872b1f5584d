/*
 * A RemoteException that carries only a message.
 */
package unnamed;

/**
 * Brak lub bledna wartosc w danych pakietu
 */
class DataException extends RemoteException {

	DataException(String message){
		super(message);
	}
}
