/*
 * The client-side contract for a resource on a remote server: request and call send Struct data,
 * and the remaining methods cover locking, connection state, the listener and the message handler.
 */
package unnamed;

/**
 * Zasob zarejestrowany na zdalnym serwerze
 */
interface RemoteResourceApi {

	UdrResultApi request(Struct data) throws RemoteException;

	Struct call(Struct data) throws RemoteException;

	void lockResource() throws RemoteException;

	void releaseResource() throws RemoteException;

	void close();

	boolean isConnected();

	void setConnectionListener(ConnectionListener listener);

	void setMessageHandler(MessageHandler messageHandler);

	Version getServerVersion();
}
