/*
 * Runs on its own thread and retries RemoteResourceClient.openConnection once a second until it
 * succeeds or is stopped; on success it attaches a new listener wrapper to the new connection and
 * announces the restored connection.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Wznawia polaczenie zasobu: ponawia polaczenie i rejestracje do skutku lub do zatrzymania,
 * potem powiadamia sluchacza o odzyskaniu polaczenia
 */
class ReconnectTask implements Runnable {

	private final RemoteResourceClient resource;
	/** true - po utracie polaczenia, false - po nieudanym pierwszym polaczeniu */
	private final boolean registration;
	private volatile boolean stopped=false;

	ReconnectTask(RemoteResourceClient resource,boolean registration){
		this.resource=resource;
		this.registration=registration;
	}

	void stop(){
		stopped=true;
	}

	@Override
	public void run(){
		while(true){
			try {
				// The sleep comes before each try, so stop takes effect at the next wake-up, up to
				// a second later; an attempt already running is not cut short.
				Thread.sleep(1000);
				if(stopped) return;
				resource.openConnection(registration);
				break;
			} catch (InterruptedException e) {
				return;
			} catch (RemoteException e) {
				//kolejne proby bez logowania
				resource.quiet=true;
			}
		}
		resource.quiet=false;
		ResourceListenerWrapper listener=new ResourceListenerWrapper(resource,resource.connectionListener);
		resource.connection.setConnectionListener(listener);
		if(resource.logger!=null) resource.logger.log(Level.INFO,"Wznowiono po\u0142\u0105czenie z serwerem "+resource.host+":"+resource.port);
		listener.connectionRestored();
	}
}
