package unnamed;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Klasa TRemoteResource reprezentuje zdalny zasob serwera.<br>
 * Utworzenie obiektu tej klasy nawiazuje polaczenie z serwerem i rejestruje na nim zasob.
 */
class RemoteResourceClient implements RemoteResourceApi {

	/**
	 * Okresla czy polaczenie moze zostac wykorzystane do dalszego przetwarzania.
	 */
	private boolean connected=true;	
	/**
	 * Referencja do aktualnie uzywanego polaczenia.
	 */
	RemoteConnection connection=null;
	/**
	 * Referencja do watku, w ktorym pracuje obiekt aktualnie uzywanego polaczenia
	 */
	private Thread connectionThread=null;
	/**
	 * Adres serwera
	 */
	String host="";
	/**
	 * Port serwera
	 */
	int port=0;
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
	 * Flaga okreslajaca czy uzywane jest polaczenie TLS
	 */
	private boolean useSsl=false;
	/**
	 * Okresla czy wlaczone jest automatyczne wznawianie polaczenia po rozlaczeniu
	 */
	boolean autoReconnect=true;
	/**
	 * Limit czasu polaczenia w milisekundach
	 */
	private int timeout=60000; 
	/**
	 * Nazwa zasobu
	 */
	private String resourceName="";
	/**
	 * Sciezka zasobu
	 */
	private String resourcePath="";
	/**
	 * Typ zasobu
	 */
	private String resourceType="";
	/**
	 * Logger, na ktory wysylane sa komunikaty
	 */
	CardPaymentLog logger=null;
	/**
	 * Gdy true, proba nawiazania polaczenia nie jest logowana, a polaczenie tworzone jest z dodatkowa flaga
	 */
	boolean quiet=false;
	/**
	 * Gdy true to sygnalizuje, ze zasob serwera musi obslugiwac zapytania w kolejnosci otrzymywania (false - domyslnie)
	 */
	private boolean sequential=false;
	/**
	 * Gdy true sprawdzanie aktywnosci polaczenia nie jest wykonywane
	 */
	private boolean bypassCheck=false;
	/**
	 * Fabryka pakietow
	 */
	private PacketFactory packetFactory=null;
	/**
	 * Obiekt powiadamiany o utracie i odzyskaniu polaczenia
	 */
	ConnectionListener connectionListener=null;
	/**
	 * Obiekt odbierajacy komunikaty tekstowe wysylane przez serwer
	 */
	private MessageHandler messageHandler=null;
	/**
	 * Obiekt odpowiedzialny za wznawianie polaczenia
	 */
	ReconnectTask reconnector=null;
	/**
	 * Watek, w ktorym pracuje obiekt wznawiania polaczenia
	 */
	Thread reconnectThread=null;
	/**
	 * Klucz przekazywany do polaczenia (null - polaczenie tworzone bez klucza)
	 */
	private String serverKey=null;
	/**
	 * Wersja serwera
	 */
	private Version serverVersion=VersionFactory.defaultVersion();
	/**
	 * Wersja klienta przekazana przez aplikacje
	 */
	private Version clientVersion=null;
	
	/**
	 * Konstruktor domyslny
	 */
	RemoteResourceClient(){
	}
	
	/**
	 * Inicjuje obiekt i nawiazuje polaczenie z serwerem
	 * @param host adres serwera
	 * @param port port serwera
	 * @param resourceName nazwa zasobu
	 * @param resourcePath sciezka zasobu
	 * @param logger logger, na ktory wysylane beda logi
	 * @param packetFactory fabryka pakietow
	 * @param clientVersion wersja aplikacji, ktora zada zasobu
	 * @param timeout limit czasu polaczenia
	 * @param autoReconnect flaga uaktywniajaca automatyczne wznawianie polaczenia po rozlaczeniu
	 * @param sequential gdy true to sygnalizuje, ze zasob musi obslugiwac zapytania w kolejnosci otrzymywania (false - domyslnie)
	 * @param resourceType typ zasobu
	 * @param bypassCheck gdy true sprawdzanie aktywnosci polaczenia nie jest wykonywane
	 * @throws RemoteException wyjatek
	 */
	void initialize(String host,int port,String resourceName,String resourcePath,CardPaymentLog logger,
			PacketFactory packetFactory,Version clientVersion,int timeout,boolean autoReconnect,boolean sequential,String resourceType,boolean bypassCheck) 
	throws RemoteException
	{
		// Every field must be set before openConnection runs below. It reads host, port, timeout,
		// sequential, bypassCheck, resource name, path and type, client version and the packet
		// factory.
		this.clientVersion=clientVersion;
		this.host=new String(host);
		this.timeout=timeout;
		this.sequential=sequential;
		this.bypassCheck=bypassCheck;
		//gdy pomijane jest sprawdzanie aktywnosci, tryb sekwencyjny jest wylaczany
		if (this.bypassCheck==true) this.sequential=false;
		this.port=port;
		this.resourceName=new String(resourceName);
		this.resourcePath=new String(resourcePath);
		this.resourceType=resourceType;
		this.logger=logger;
		this.packetFactory=packetFactory;
		this.autoReconnect=autoReconnect;
		try {
			// The first connection and registration happen inside initialize, so constructing the
			// object blocks for at least the 500 ms start-up pause in openConnection.
			openConnection(false);
		} catch (RemoteException e) {
			// Without auto-reconnect a failed first attempt propagates, and the constructor
			// throws. With it, the failure is swallowed and the object is returned with connection
			// still null. Until a connection is set, request, call and lockResource throw "no
			// connection".
			if(autoReconnect!=true) throw e;
			//uruchom wbudowane wznawianie polaczenia
			reconnector=new ReconnectTask(this,false);
			reconnectThread=new Thread(reconnector,"RemoteResourceReconnect");
			// Daemon, so a retry loop that never reaches the server does not keep the JVM alive.
			reconnectThread.setDaemon(true);
			reconnectThread.start();
		}
		// The wrapper is installed only when the first attempt succeeded. Its null delegate still
		// triggers the internal reconnect on loss; setConnectionListener later replaces it with
		// one that also forwards events.
		if(connection!=null) connection.setConnectionListener(new ResourceListenerWrapper(this,null));
	}

	/**
	 * Konstruktor TRemoteResource
	 * @param host adres serwera
	 * @param port port serwera
	 * @param resourceName nazwa zasobu
	 * @param resourcePath sciezka zasobu
	 * @param logger logger, na ktory wysylane beda logi
	 * @param packetFactory fabryka pakietow
	 * @param clientVersion wersja aplikacji klienta
	 * @param timeout limit czasu polaczenia
	 * @param autoReconnect flaga uaktywniajaca automatyczne wznawianie polaczenia
	 * @param sequential gdy true, to sygnalizuje ze zasob musi obslugiwac zapytania w kolejnosci otrzymywania (false - domyslnie)
	 * @param resourceType typ zasobu
	 * @param bypassCheck gdy true sprawdzanie aktywnosci polaczenia nie jest wykonywane
	 * @throws RemoteException wyjatek
	 */
	RemoteResourceClient(String host,int port,String resourceName,String resourcePath,CardPaymentLog logger,
			PacketFactory packetFactory,Version clientVersion,int timeout,boolean autoReconnect,boolean sequential,String resourceType,boolean bypassCheck) 
	throws RemoteException
	{
		// Plain TCP variant: useSsl stays false, so createSocket opens an unencrypted socket
		// bounded by the timeout.
		initialize(host,port,resourceName,resourcePath,logger,packetFactory,clientVersion,timeout,autoReconnect,sequential,resourceType,bypassCheck);
	}

	/**
	 * Konstruktor TRemoteResource z szyfrowana transmisja
	 * @param host adres serwera
	 * @param port port serwera
	 * @param keyStorePath sciezka do magazynu certyfikatu klienta
	 * @param keyStorePassword haslo do magazynu certyfikatu klienta
	 * @param trustStorePath sciezka do magazynu certyfikatow urzedu certyfikujacego
	 * @param trustStorePassword haslo do magazynu certyfikatow urzedu certyfikujacego
	 * @param resourceName nazwa zasobu
	 * @param resourcePath sciezka zasobu
	 * @param logger logger, na ktory wysylane beda logi
	 * @param packetFactory fabryka pakietow
	 * @param clientVersion wersja aplikacji
	 * @param timeout limit czasu polaczenia
	 * @param serverKey klucz przekazywany do polaczenia
	 * @param autoReconnect flaga uaktywniajaca automatyczne wznawianie polaczenia
	 * @param bypassCheck gdy true sprawdzanie aktywnosci polaczenia nie jest wykonywane
	 * @throws IOException wyjatek
	 * @throws KeyManagementException  wyjatek
	 * @throws KeyStoreException  wyjatek
	 * @throws NoSuchAlgorithmException wyjatek
	 * @throws UnrecoverableKeyException  wyjatek
	 * @throws CertificateException  wyjatek
	 * @throws RemoteException wyjatek
	 */
	RemoteResourceClient(String host,int port,String keyStorePath,String keyStorePassword,String trustStorePath,String trustStorePassword,String resourceName,String resourcePath,
	CardPaymentLog logger,PacketFactory packetFactory,Version clientVersion,int timeout,String serverKey,boolean autoReconnect,boolean bypassCheck)
	throws IOException,KeyManagementException, KeyStoreException,NoSuchAlgorithmException,UnrecoverableKeyException,CertificateException,RemoteException
	{
		// The TLS context and socket factory are built before initialize because initialize
		// connects immediately. createSocket reads useSsl and sslSocketFactory, so both must be
		// ready by then.
		this.serverKey=serverKey;
		//inicjuj magazyn klucza
		this.keyStorePath=keyStorePath;
		this.keyStorePassword=keyStorePassword;
		this.trustStorePath=trustStorePath;
		this.trustStorePassword=trustStorePassword;
		// The client store is PKCS12 and the same password opens both the store and the private
		// key inside it. A key with a different password fails in kmf.init with
		// UnrecoverableKeyException.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(this.keyStorePath), this.keyStorePassword.toCharArray());
		kmf.init(ks, this.keyStorePassword.toCharArray());
		//inicjuj magazyn certyfikatu
		TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance("SunX509");
		// The trust store is JKS, unlike the PKCS12 client store. Its certificates decide which
		// server certificates the handshake accepts.
		KeyStore trustStore=KeyStore.getInstance("JKS");
		trustStore.load(new FileInputStream(this.trustStorePath),this.trustStorePassword.toCharArray());
		trustManagerFactory.init(trustStore);
		//stworz kontekst TLS
		sslContext=SSLContext.getInstance("TLS");
		// A null SecureRandom makes the JSSE provider use its default random source.
		sslContext.init(kmf.getKeyManagers(),trustManagerFactory.getTrustManagers(),null);
		sslSocketFactory=sslContext.getSocketFactory();
		useSsl=true;
		// TLS clients always register non-sequential with an empty resource type; only the plain
		// constructor lets callers set these.
		initialize(host,port,resourceName, resourcePath, logger, packetFactory, clientVersion, timeout, autoReconnect,false,"",bypassCheck);
	}
	
	/**
	 * Konstruktor TRemoteResource z szyfrowana transmisja
	 * @param host adres serwera
	 * @param port port serwera
	 * @param keyStore magazyn certyfikatu klienta w postaci tablicy bajtow
	 * @param keyStorePassword haslo do magazynu certyfikatu klienta
	 * @param trustStore magazyn certyfikatow urzedu certyfikujacego w postaci tablicy bajtow
	 * @param trustStorePassword haslo do magazynu certyfikatow urzedu certyfikujacego
	 * @param resourceName nazwa zasobu
	 * @param resourcePath sciezka zasobu
	 * @param logger logger, na ktory wysylane beda logi
	 * @param packetFactory fabryka pakietow
	 * @param clientVersion wersja aplikacji
	 * @param timeout limit czasu polaczenia
	 * @param serverKey klucz przekazywany do polaczenia
	 * @param autoReconnect flaga uaktywniajaca automatyczne wznawianie polaczenia
	 * @param bypassCheck gdy true sprawdzanie aktywnosci polaczenia nie jest wykonywane
	 * @throws IOException wyjatek
	 * @throws KeyManagementException  wyjatek
	 * @throws KeyStoreException  wyjatek
	 * @throws NoSuchAlgorithmException wyjatek
	 * @throws UnrecoverableKeyException  wyjatek
	 * @throws CertificateException  wyjatek
	 * @throws RemoteException wyjatek
	 */
	RemoteResourceClient(String host,int port,byte[] keyStore,String keyStorePassword,byte[] trustStore,String trustStorePassword,String resourceName,String resourcePath,
	CardPaymentLog logger,PacketFactory packetFactory,Version clientVersion,int timeout,String serverKey,boolean autoReconnect,boolean bypassCheck)
	throws IOException,KeyManagementException, KeyStoreException,NoSuchAlgorithmException,UnrecoverableKeyException,CertificateException,RemoteException
	{
		// Same set-up as the file-based constructor, but from in-memory bytes. keyStorePath and
		// trustStorePath stay empty strings.
		this.serverKey=serverKey;
		//inicjuj magazyn klucza
		this.keyStorePassword=keyStorePassword;
		this.trustStorePassword=trustStorePassword;
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(keyStore), this.keyStorePassword.toCharArray());
		kmf.init(ks, this.keyStorePassword.toCharArray());
		//inicjuj magazyn certyfikatu
		TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance("SunX509");
		KeyStore trustKeyStore=KeyStore.getInstance("JKS");
		trustKeyStore.load(new ByteArrayInputStream(trustStore),this.trustStorePassword.toCharArray());
		trustManagerFactory.init(trustKeyStore);
		//stworz kontekst TLS
		sslContext=SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(),trustManagerFactory.getTrustManagers(),null);
		sslSocketFactory=sslContext.getSocketFactory();
		useSsl=true;
		initialize(host,port,resourceName, resourcePath, logger, packetFactory, clientVersion, timeout, autoReconnect,false,"",bypassCheck);
	}

	/**
	 * Wysyla zapytanie i odbiera odpowiedz w postaci struktury lub iteratora
	 * @param data  dane zadania
	 * @return  zwraca wynik wykonania zapytania z serwera
	 * @throws RemoteException wyjatek
	 */
	@Override
	public UdrResultApi request(Struct data) throws RemoteException {
		// Any exception, including the RemoteExceptions thrown inside this try, is rewrapped by
		// the catches below as a new RemoteException carrying only the message, without the cause.
		try
		{
			if(connection==null) throw new RemoteException("Brak po\u0142\u0105czenia z serwerem");
			String requestId=sendRequest(data);
			Packet packet;
			//oczekuj na odpowiedz serwera lub komunikat tekstowy
			while(true){
				// Text Message packets can arrive under this request id before the real answer.
				// Each is passed to the handler with a listener that replies under the same id,
				// then waiting resumes. With no handler set they are dropped and waiting
				// continues.
				packet=connection.receive(requestId);
				if(PacketUtils.parseType(packet.getHeader())==PacketType.Message){
					//przekaz komunikat do obslugi
					if(messageHandler!=null) messageHandler.handleMessage(PacketUtils.getMessageText(packet.getData()),new RequestMessageListener(this,requestId));
				} else break;
			}
			//sprawdz typ pakietu wynikowego
			if(PacketUtils.parseType(packet.getHeader())==PacketType.IteratorResponse){
				//wynik w postaci iteratora
				return new UdrResult(this,PacketUtils.createIterator(packet.getData(),requestId,connection.getIteratorSource()));
			}
			//dane w strukturze
			if(PacketUtils.parseType(packet.getHeader())==PacketType.Response)
				return new UdrResult(this,packet.getData());
			//problem przy przetwarzaniu
			if(PacketUtils.parseType(packet.getHeader())==PacketType.Result){
				// A Result packet means the server sent no data. success false carries the
				// server's error text; success true still fails, because the caller expects data.
				Boolean success=PacketUtils.isSuccess(packet.getData());
				String response=PacketUtils.getResponseText(packet.getData());
				if(success==false)
					throw new RemoteException("B\u0142\u0105d podczas wykonywania zadania przez zas\u00f3b serwera, odpowied\u017a serwera: "+response);
				else throw new RemoteException("Brak zwrotnych danych z zasobu serwera");
			}
			// Any other packet type, for example a LockResource reply, ends up here.
			throw new RemoteException("Nieprawid\u0142owa odpowied\u017a serwera, opis pakietu: "+packet.getHeader()+" [zamiast: "+PacketType.Result+" lub "+PacketType.Response+"]");
		} catch (PacketException e) {
			throw new RemoteException(e.getMessage());
		} catch (DataException e) {
			throw new RemoteException(e.getMessage());
		} catch (Exception e){
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Wykonuje zadanie zdalne i zwraca wynik w postaci struktury
	 * @param data  parametry wywolania zapytania
	 * @return  zwraca wynik wykonania zapytania z serwera
	 * @throws RemoteException  wyjatek
	 */
	@Override
	public Struct call(Struct data) throws RemoteException {
		// Same wait loop as request, but through receiveResponse. That method has no
		// IteratorResponse branch, so an iterator answer fails as an invalid response here. Unlike
		// request, the catches keep the original exception as cause.
		try{
			//sprawdz czy jest polaczenie
			if(connection==null) throw new RemoteException("Brak po\u0142\u0105czenia z serwerem");
			//wykonanie polecenia i odebranie wyniku
			return receiveResponse(sendRequest(data));
		} catch (PacketException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (DataException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (Exception e){
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/**
	 * Odbiera odpowiedz na wyslane zapytanie
	 * @param requestId identyfikator zapytania, dla ktorego oczekiwana jest odpowiedz
	 * @return  zwraca wynik wykonania zapytania z serwera
	 * @throws Exception wyjatek
	 */
	private Struct receiveResponse(String requestId) throws Exception {
		if(connection==null) throw new RemoteException("Brak po\u0142\u0105czenia z serwerem");
		Packet packet;
		//oczekuj na odpowiedz serwera lub komunikat tekstowy
		while(true){
			// Message packets are answered through ResponseMessageListener; otherwise the loop is
			// identical to the one in request.
			packet=connection.receive(requestId);
			if(PacketUtils.parseType(packet.getHeader())==PacketType.Message){
				//przekaz komunikat do obslugi
				if(messageHandler!=null) 
					messageHandler.handleMessage(PacketUtils.getMessageText(packet.getData()),new ResponseMessageListener(this,requestId));
			} else break;
		}
		//dane w strukturze
		if(PacketUtils.parseType(packet.getHeader())==PacketType.Response) return packet.getData();
		//problem przy przetwarzaniu
		if(PacketUtils.parseType(packet.getHeader())==PacketType.Result){
			Boolean success=PacketUtils.isSuccess(packet.getData());
			String response=PacketUtils.getResponseText(packet.getData());
			if(success==false)
				throw new RemoteException("B\u0142\u0105d podczas wykonywania zadania przez zas\u00f3b serwera, odpowied\u017a serwera: "+response);
			else throw new RemoteException("Brak zwrotnych danych z zasobu serwera");
		}
		throw new RemoteException("Nieprawid\u0142owa odpowied\u017a serwera, opis pakietu: "+packet.getHeader()+" [zamiast: "+PacketType.Result+" lub "+PacketType.Response+"]");
	}
	

	/**
	 * Wysyla zapytanie
	 * @param data  parametry wywolania zapytania
	 * @return  zwraca identyfikator zapytania
	 * @throws RemoteException  wyjatek
	 */
	private String sendRequest(Struct data) throws RemoteException {
			if(connection==null) throw new RemoteException("Brak po\u0142\u0105czenia z serwerem");
			// Each call creates a fresh UdrData-typed id. Callers then wait on the id returned by
			// send, not on this local value.
			String requestId=PacketUtils.createRequestId(PacketType.UdrData);
			return connection.send(requestId,data);
	}

	/**
	 * Rezerwuje zasob na serwerze
	 * @throws RemoteException jezeli rezerwacja sie nie powiodla
	 */
	@Override
	public void lockResource() throws RemoteException {
		try
		{
			if(connection==null) throw new RemoteException("Brak po\u0142\u0105czenia z serwerem");
			Struct data=PacketUtils.createLockData();
			// The reply must carry the LockResource type. A reply of any other type is rejected
			// before its success flag is read.
			String requestId=PacketUtils.createRequestId(PacketType.LockResource);
			//wyslij zadanie rezerwacji zasobu
			Packet packet=connection.sendAndReceive(requestId,data);
			//sprawdz czy zwrocil rezultat
			if(PacketUtils.parseType(packet.getHeader())!=PacketType.LockResource) 
				throw new RemoteException("Nieprawid\u0142owa odpowied\u017a serwera, opis pakietu: "+packet.getHeader()+" [zamiast: "+PacketType.LockResource+" ]");
			//sprawdz czy wynikiem operacji jest sukces
			Boolean success=PacketUtils.isSuccess(packet.getData());
			String response=PacketUtils.getResponseText(packet.getData());
			if(success==false)
				throw new RemoteException("B\u0142\u0105d rezerwacji zasobu, odpowied\u017a serwera: "+response);
		} catch (PacketException e) {
			throw new RemoteException(e.getMessage());
		} catch (DataException e) {
			throw new RemoteException(e.getMessage());
		} catch (Exception e){
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Zwalnia zasob na serwerze
	 * @throws RemoteException jezeli zwolnienie sie nie powiodlo
	 */
	@Override
	public void releaseResource() throws RemoteException {
		try
		{
			//zatrzymaj wznawianie polaczenia
			if(reconnector!=null) reconnector.stop();
			Struct data=PacketUtils.createReleaseData();
			String requestId=PacketUtils.createRequestId(PacketType.ReleaseResource);
			// Unlike lock, there is no explicit "no connection" check here. A null connection
			// fails inside the try and is rewrapped by the generic catch.
			Packet packet=connection.sendAndReceive(requestId,data);
			//sprawdz czy zwrocil rezultat
			if(PacketUtils.parseType(packet.getHeader())!=PacketType.ReleaseResource) throw new RemoteException("Nieprawid\u0142owa odpowied\u017a serwera, opis pakietu: "+packet.getHeader()+" [zamiast: "+PacketType.ReleaseResource+"]");
			//sprawdz czy wynikiem operacji jest sukces
			Boolean success=PacketUtils.isSuccess(packet.getData());
			String response=PacketUtils.getResponseText(packet.getData());
			if(success==false)
				throw new RemoteException("B\u0142\u0105d odblokowania zasobu, odpowied\u017a serwera: "+response);
		} catch (PacketException e) {
			throw new RemoteException(e.getMessage());
		} catch (DataException e) {
			throw new RemoteException(e.getMessage());
		} catch (Exception e){
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Zamyka polaczenie z serwerem
	 */
	@Override
	public void close(){
		// The close notice is sent without waiting for a reply. The 500 ms pause gives it time to
		// go out before the socket is closed. Failures and interrupts are ignored, so
		// connection.close always runs when a connection exists.
		// A reconnect still running must not outlive the close.
		if(reconnector!=null) reconnector.stop();
		try {
			Struct data=PacketUtils.createCloseData();
			String requestId=PacketUtils.createRequestId(PacketType.CloseConnection);
			//powiadom serwer o zamknieciu polaczenia
			if(connection!=null) connection.sendWithoutReply(requestId,data);
			Thread.sleep(500);
		} catch (PacketException e) {
		} catch (InterruptedException e) {
		}
		if(connection!=null) connection.close();
	}

	/**
	 * Zwraca informacje o polaczeniu z serwerem
	 * @return true gdy polaczenie jest aktywne
	 */
	@Override
	public boolean isConnected() {
		// Both the local flag and the connection's own state must agree. connected is false for
		// the whole length of an openConnection attempt.
		if(connected==true&&connection!=null) return connection.isConnected();
		else return false;
	}

	/**
	 * Rejestruje obiekt obslugujacy zdarzenia zwiazane ze stanem polaczenia
	 * @param listener obiekt powiadamiany o utracie i odzyskaniu polaczenia
	 */
	@Override
	public void setConnectionListener(ConnectionListener listener) {
		// The listener is stored for later use, and the connection's wrapper is replaced so future
		// loss and restore events reach it. If the resource is already down, the listener hears
		// connectionLost at once instead of waiting for an event that already happened.
		this.connectionListener=listener;
		if(connection!=null) 
			connection.setConnectionListener(new ResourceListenerWrapper(this,listener));
		if(connected==false) listener.connectionLost();
	}

	/**
	 * Zestawia polaczenie sieciowe i rejestruje zasob na serwerze
	 * @param registration flaga przekazywana przez wywolujacego
	 * @throws RemoteException  jezeli wystapil blad
	 */
	void openConnection(boolean registration) throws RemoteException{
		// This local shadows the field. this.connection is assigned only after registration
		// succeeds, so a failed attempt never leaves a half-open connection in the field.
		RemoteConnection connection=null;
		try {
			//oznacz zasob jako nieczynny
			connected=false;
			//utworz polaczenie sieciowe
			Socket socket=createSocket();
			// Three connection variants: with a server key, without one, and without one plus a
			// quiet-only trailing flag. The server-key variant ignores quiet.
			if (serverKey==null) {
				if(quiet) connection=new RemoteConnection(socket,this.logger,packetFactory,false,timeout,sequential,bypassCheck,true);
				else connection=new RemoteConnection(socket,this.logger,packetFactory,false,timeout,sequential,bypassCheck);
			} else {
				connection=new RemoteConnection(socket,this.logger,packetFactory,false,timeout,serverKey,sequential,bypassCheck);
			}
			//uruchom watek obslugi polaczenia i kontynuuj
			connectionThread=new Thread(connection,resourcePath+", TRunRemoteClientConnection");
			connectionThread.setDaemon(true);
			connectionThread.start();		
			//odczekaj chwile, aby watek mogl wystartowac
			try {
				// A fixed 500 ms pause lets the connection thread start before the registration
				// request is sent. Interruption only shortens the pause.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			//wyslij rejestracje zasobu
			Struct data=PacketUtils.createRegisterData(resourceName,resourcePath,timeout,clientVersion,resourceType);
			String requestId=PacketUtils.createRequestId(PacketType.RegisterResource);
			Packet packet=connection.sendAndReceive(requestId,data);
			//sprawdz czy zwrocil rezultat
			if(PacketUtils.parseType(packet.getHeader())!=PacketType.RegisterResource) throw new RemoteException("Nieprawid\u0142owa odpowied\u017a serwera, opis pakietu: "+packet.getHeader()+" [zamiast: "+PacketType.RegisterResource+"]");
			//sprawdz czy wynikiem operacji jest sukces
			Boolean success=PacketUtils.isSuccess(packet.getData());
			String response=PacketUtils.getResponseText(packet.getData());
			// The server version is read before the success check, so it is updated even when the
			// registration is refused. A reply without version data resets it to the default.
			serverVersion=readServerVersion(packet.getData());
			if(success==false)
				throw new RemoteException("B\u0142\u0105d rejestracji zasobu, odpowied\u017a serwera: "+response);
		} catch (IOException e) {
			if (connection!=null) connection.close();
			throw new RemoteException("B\u0142\u0105d tworzenia zasobu zdalnego",e);
		} catch (PacketException e) {
			if (connection!=null) connection.close();
			throw new RemoteException("B\u0142\u0105d tworzenia zasobu zdalnego",e);
		} catch (DataException e) {
			if (connection!=null) connection.close();
			throw new RemoteException("B\u0142\u0105d tworzenia zasobu zdalnego",e);
		} catch(Exception e){
			if (connection!=null) connection.close();
			throw new RemoteException("B\u0142\u0105d tworzenia zasobu zdalnego",e);
		}
			
		this.connection=connection;
		//zasob pracujacy
		connected=true;
	}

	/**
	 * Zestawia polaczenie sieciowe
	 * @return polaczenie sieciowe
	 * @throws IOException wyjatek
	 */
	private Socket createSocket() throws IOException{
		// The attempt is logged only when quiet is false.
		if (logger!=null&&!quiet) logger.log(Level.INFO,"Probuj\u0119 nawi\u0105za\u0107 po\u0142\u0105czenie z serwerem o adresie "+host+":"+String.valueOf(port));
		Socket socket=null;
		// The TLS path uses createSocket(host,port), which connects without the timeout. Only the
		// plain path bounds the connect by timeout ms, 60000 by default.
		if(useSsl==true) {
			socket=sslSocketFactory.createSocket(host,port);
		} else {
			socket=new Socket();
			socket.connect(new InetSocketAddress(host,port),timeout);
		}
		return socket;
	}	

	/**
	 * Odczytuje z pakietu informacje o wersji serwera
	 * @param data dane pakietu
	 * @return obiekt wersji
	 */
	private Version readServerVersion(Struct data){
		String name="ServerAppVersion";
		// If ServerAppVersion is missing or is not a nested Struct, the default version is used.
		if(data.contains(name)&&data.get(name) instanceof Struct){
			return VersionFactory.fromStruct(data.getStruct(name));
		}
		return VersionFactory.defaultVersion();
	}

	/**
	 * Rejestruje referencje do obiektu obslugujacego komunikaty tekstowe
	 * @param messageHandler referencja do obiektu obslugujacego komunikaty tekstowe
	 */
	@Override
	public void setMessageHandler(MessageHandler messageHandler){
		this.messageHandler=messageHandler;
	}

	/**
	 * Zwraca wersje serwera
	 * @return wersja serwera
	 */
	@Override
	public Version getServerVersion(){
		return serverVersion;
	}

}
