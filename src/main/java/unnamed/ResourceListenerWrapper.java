package unnamed;

import java.util.logging.Level;

/**
 * Obsluguje zdarzenia polaczenia: przy utracie polaczenia uruchamia wewnetrzne wznawianie i przekazuje zdarzenia dalej
 */
class ResourceListenerWrapper implements ConnectionListener {
	
	/**
	 * Referencja do zasobu
	 */
	final RemoteResourceClient resource;
	
	/**
	 * Referencja do obiektu docelowego
	 */
	private ConnectionListener delegate=null;
	
	/**
	 * Konstruktor
	 * @param resource zasob nadrzedny
	 * @param delegate obiekt docelowy
	 */
	public ResourceListenerWrapper(RemoteResourceClient resource,ConnectionListener delegate){
		this.resource=resource;
		this.delegate=null;
		this.delegate=delegate;
	}

	/**
	 * Metoda wywolywana przy utracie polaczenia
	 */
	@Override
	public void connectionLost() {
		//realizuj reconnect
		if(resource.connection!=null&&resource.autoReconnect==true){
			// The dead connection is closed and cleared, so later calls fail with "no connection"
			// until a reconnect sets a new one.
			resource.connection.close();
			resource.connection=null;
			//utworz watek wznawiania, jezeli jeszcze nie dziala
			if (resource.reconnector==null||(resource.reconnectThread!=null&&resource.reconnectThread.isAlive()==false)){
				resource.reconnector=new ReconnectTask(resource,true);
				resource.reconnectThread=new Thread(resource.reconnector,"RemoteResourceReconnect");
				resource.reconnectThread.setDaemon(true);
				resource.reconnectThread.start();
				if (resource.logger!=null) resource.logger.log(Level.INFO,"[TRemoteResource:connectionLost] RemoteResourceReconnect start");
			}
		}
		//powiadom obiekt docelowy
		if(delegate!=null) delegate.connectionLost();
	}

	/**
	 * Metoda wywolywana po odzyskaniu polaczenia
	 */
	@Override
	public void connectionRestored() {
		if(delegate!=null) delegate.connectionRestored();
	}

}
