/*
 * A single operation, stop, which can fail with RemoteException.
 */
package unnamed;

/**
 * Sterowanie zdalnym serwerem
 */
interface RemoteServerApi {

	void stop() throws RemoteException;
}
