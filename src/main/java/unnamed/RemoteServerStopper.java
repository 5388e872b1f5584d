package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Zatrzymuje zdalny serwer
 */
class RemoteServerStopper implements RemoteServerApi {
	
	/**
	 * Sciezka do magazynu certyfikatu klienta
	 */
	private String keyStorePath="";
	/**
	 * Haslo magazynu certyfikatu klienta
	 */
	private String keyStorePassword="";
	/**
	 * Sciezka do magazynu centrum certyfikacji
	 */
	private String trustStorePath="";
	/**
	 * Haslo do magazynu centrum certyfikacji
	 */
	private String trustStorePassword="";
	/**
	 * Kontekst polaczenia TLS
	 */
	private SSLContext sslContext=null;
	/**
	 * Fabryka socketow polaczenia TLS
	 */
	private SSLSocketFactory sslSocketFactory=null;
	/**
	 * Adres serwera
	 */
	private String host="";
	/**
	 * Port serwera
	 */
	private int port=0;
	/**
	 * Logger, na ktory wysylane sa komunikaty
	 */
	private CardPaymentLog logger=null;
	/**
	 * Flaga przekazywana do polaczenia jako tryb sekwencyjny
	 */
	private boolean sequential=false;
	/**
	 * Flaga przekazywana do polaczenia jako pominiecie sprawdzania aktywnosci
	 */
	private boolean bypassCheck=false;

	/**
	 * Konstruktor
	 * @param host adres serwera
	 * @param port port serwera
	 * @param logger logger, na ktory wysylane beda logi
	 * @param sequential flaga trybu sekwencyjnego polaczenia
	 * @param bypassCheck flaga pominiecia sprawdzania aktywnosci polaczenia
	 */
	RemoteServerStopper(String host,int port,CardPaymentLog logger,boolean sequential,boolean bypassCheck){
		// Only host, port, logger and the two flags are set here. The four store fields keep their
		// empty defaults.
		this.host=new String(host);
		this.port=port;
		this.logger=logger;
		this.sequential=sequential;
		this.bypassCheck=bypassCheck;
	}

	/**
	 * Tworzy socket SSL do polaczenia z serwerem
	 * @return socket polaczenia
	 * @throws Exception gdy utworzenie socketu sie nie powiodlo
	 */
	private Socket createSslSocket() throws Exception{
		// A fresh TLS context is built from the store files on every call. Every failure,
		// including Errors, is rethrown as a plain Exception that keeps the cause.
		try {
			//inicjuj magazyn klucza
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream(keyStorePath), keyStorePassword.toCharArray());
			kmf.init(ks, keyStorePassword.toCharArray());
			//inicjuj magazyn certyfikatu
			TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance("SunX509");
			KeyStore trustStore=KeyStore.getInstance("JKS");
			trustStore.load(new FileInputStream(trustStorePath),trustStorePassword.toCharArray());
			trustManagerFactory.init(trustStore);
			//stworz kontekst TLS
			sslContext=SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(),trustManagerFactory.getTrustManagers(),null);
			sslSocketFactory=sslContext.getSocketFactory();
			return sslSocketFactory.createSocket(host,port);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
	}	

	/**
	 * Zatrzymanie dzialania serwera
	 */
	@Override
	public void stop() throws RemoteException {
		Socket socket=null;
		try
		{
			//utworz polaczenie
			if(keyStorePath.length()>0&&keyStorePassword.length()>0&&trustStorePath.length()>0&&trustStorePassword.length()>0){
				socket=createSslSocket();
			}else{
				//polaczenie bez szyfrowania
				socket=new Socket(host,port);
			}
			//realizuj zatrzymanie
			RemoteConnection connection=new RemoteConnection(socket,this.logger,null,false,10000,this.sequential,this.bypassCheck);
			Thread connectionThread=new Thread(connection,"ServerStop");
			connectionThread.setDaemon(true);
			connectionThread.start();
			//odczekaj chwile, aby watek mogl wystartowac
			try {
				// The 500 ms pause lets the connection thread start before the stop packet is
				// sent.
				Thread.sleep(500);
				//stworz pakiet zatrzymania i wyslij
				// The stop packet is sent without waiting for a reply. The 2 s sleep below gives it
				// time to reach the server before the connection is closed.
				connection.send(PacketUtils.createRequestId(PacketType.StopServer),PacketUtils.createStopData());
				//nie czekaj na odpowiedz, odczekaj 2 s
				Thread.sleep(2000);
			} finally {
				//zamknij polaczenie, takze po bledzie
				connection.close();
			}
		} catch (IOException e) {
			// Every failure, including an interrupted wait, is logged as SEVERE and rethrown as
			// RemoteException with its cause.
			if(logger!=null) logger.log(Level.SEVERE,"B\u0142\u0105d podczas zatrzymywania serwera",e);
			throw new RemoteException("B\u0142\u0105d podczas zatrzymywania serwera",e);
		} catch (PacketException e) {
			if(logger!=null) logger.log(Level.SEVERE,"B\u0142\u0105d podczas zatrzymywania serwera",e);
			throw new RemoteException("B\u0142\u0105d podczas zatrzymywania serwera",e);
		} catch (Exception e){
			if(logger!=null) logger.log(Level.SEVERE,"B\u0142\u0105d podczas zatrzymywania serwera",e);
			throw new RemoteException("B\u0142\u0105d podczas zatrzymywania serwera",e);
		}
	}
}
