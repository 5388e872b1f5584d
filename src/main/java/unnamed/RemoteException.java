/*
 * A checked exception for failures with a remote resource, with an optional cause.
 */
package unnamed;

/**
 * Blad pracy z zasobem zdalnym
 */
class RemoteException extends Exception {

	RemoteException(String message){
		super(message);
	}

	RemoteException(String message,Throwable cause){
		super(message,cause);
	}
}
