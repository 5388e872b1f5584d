/*
 * Checks RemoteResourceClient against a RemoteServerStub listening on the loopback address, over
 * plain sockets and over TLS. As the assertions show, the stub adds A and B into Sum, echoes Name,
 * pages Rows, asks Message back through the client's handler, drops the connection on Drop and
 * fails on Fail. Two semaphores count the lost and restored events of a ConnectionListener so
 * tests can wait for them with a timeout. The stub is stopped after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InvalidObjectException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteResourceClientTest {

	static final CardPaymentLog LOG=new CardPaymentLog(Logger.getLogger("RemoteResourceClientTest"));
	final RemoteServerStub server=new RemoteServerStub();
	/**
	 * Each event releases one permit, so availablePermits counts the events not yet taken and
	 * tryAcquire waits for the next one.
	 */
	final Semaphore lost=new Semaphore(0);
	final Semaphore restored=new Semaphore(0);
	final ConnectionListener listener=new ConnectionListener(){
		public void connectionLost(){ lost.release(); }
		public void connectionRestored(){ restored.release(); }
	};

	@AfterEach
	void stopServer(){
		server.stop();
	}

	int listen(int port) throws Exception {
		// Port 0 binds a free port, and listen returns the port actually bound.
		return server.listen(new ServerSocket(port,50,InetAddress.getLoopbackAddress()));
	}

	static RemoteResourceClient client(int port,String name,boolean autoReconnect) throws RemoteException {
		return new RemoteResourceClient("127.0.0.1",port,name,"/kasa/1",LOG,new PacketFactory(),new Version(1,4,0),3000,autoReconnect,false,"pos",false);
	}

	@Test
	void registersRequestsCallsAndAnswersServerMessages() throws Exception {
		// The client connects and learns the server version during construction.
		RemoteResourceClient c=client(listen(0),"kasa",false);
		assertTrue(c.isConnected());
		assertEquals("7.2.0",c.getServerVersion().toString());
		UdrResultApi result=c.request(new Struct().put("A",2).put("B",new BigDecimal("3.5")).put("Name","x"));
		assertEquals(UdrType.UdrStruct,result.getType());
		// A 2 plus B 3.5 comes back as Sum 5.5.
		assertEquals(new BigDecimal("5.5"),result.getStruct().getDecimal("Sum"));
		assertEquals("x",result.getStruct().getString("Name"));
		// 23 rows come in pages of 10, fetched while iterating
		result=c.request(new Struct().put("Rows",23));
		// A paged result is an iterator, so asking it for a struct throws.
		assertThrows(InvalidObjectException.class,result::getStruct);
		StructIterator rows=result.getIterator();
		int n=0;
		while(rows.next()) assertEquals(++n,rows.current().getInt("No"));
		assertEquals(23,n);
		rows=c.request(new Struct().put("Rows",15)).getIterator();
		assertTrue(rows.next());
		rows.close();
		// Closing the iterator after one row ends it, although 15 rows were asked for.
		assertFalse(rows.next());
		// call returns the struct itself, so 3 + 4 gives 7.
		assertEquals(7,c.call(new Struct().put("A",3).put("B",4)).getInt("Sum"));
		// a call takes no iterator
		RemoteException e=assertThrows(RemoteException.class,()->c.call(new Struct().put("Rows",1)));
		assertTrue(e.getMessage().startsWith("Nieprawid\u0142owa odpowied\u017a serwera"),e.getMessage());
		// The handler answers the server's question by appending " Tak", and the server returns
		// that as Answer for both call and request.
		c.setMessageHandler((text,answer)->answer.onMessage(text+" Tak"));
		assertEquals("Drukowa\u0107? Tak",c.call(new Struct().put("Message","Drukowa\u0107?")).getString("Answer"));
		assertEquals("Dalej? Tak",c.request(new Struct().put("Message","Dalej?")).getStruct().getString("Answer"));
		c.close();
		assertFalse(c.isConnected());
	}

	@Test
	void secondLockIsRefusedUntilRelease() throws Exception {
		int port=listen(0);
		RemoteResourceClient a=client(port,"kasa1",false);
		RemoteResourceClient b=client(port,"kasa2",false);
		// Both clients register the same path under different names, and the lock held by a
		// refuses b until a releases it.
		a.lockResource();
		RemoteException e=assertThrows(RemoteException.class,b::lockResource);
		assertTrue(e.getMessage().startsWith("B\u0142\u0105d rezerwacji zasobu"),e.getMessage());
		a.releaseResource();
		b.lockResource();
	}

	@Test
	void reconnectsAfterServerDropsConnectionButNotAfterClose() throws Exception {
		RemoteResourceClient c=client(listen(0),"kasa",true);
		c.setConnectionListener(listener);
		// The server drops the connection and the call fails. The reconnect thread then restores
		// it within five seconds, with exactly one loss reported.
		assertThrows(RemoteException.class,()->c.call(new Struct().put("Drop",true)));
		assertTrue(restored.tryAcquire(5,TimeUnit.SECONDS));
		assertEquals(1,lost.availablePermits());
		assertEquals(3,c.call(new Struct().put("A",3)).getInt("Sum"));
		c.close();
		// After close no further loss is reported and the client stays disconnected.
		Thread.sleep(300);
		assertEquals(1,lost.availablePermits());
		assertFalse(c.isConnected());
	}

	@Test
	void connectsOnceServerStartsWhenNoneListened() throws Exception {
		int port;
		// Opening and closing a socket leaves a port with nobody listening.
		try(ServerSocket s=new ServerSocket(0,50,InetAddress.getLoopbackAddress())){
			port=s.getLocalPort();
		}
		// Without autoReconnect the constructor fails with the ConnectException as cause. With it
		// the client is created disconnected, and the listener has one loss counted once it is
		// set.
		RemoteException e=assertThrows(RemoteException.class,()->client(port,"kasa",false));
		assertInstanceOf(ConnectException.class,e.getCause());
		RemoteResourceClient c=client(port,"kasa",true);
		assertFalse(c.isConnected());
		c.setConnectionListener(listener);
		assertEquals(1,lost.availablePermits());
		// a closed client stops retrying
		RemoteResourceClient closed=client(port,"kasa",true);
		closed.close();
		listen(port);
		assertTrue(restored.tryAcquire(5,TimeUnit.SECONDS));
		assertTrue(c.isConnected());
		// Once the server listens, the open client reconnects, while the closed one is given three
		// seconds and must still be disconnected.
		closed.reconnectThread.join(3000);
		assertFalse(closed.isConnected());
	}

	@Test
	void refusedRegistrationAndFailedRequest() throws Exception {
		int port=listen(0);
		RemoteException e=assertThrows(RemoteException.class,()->client(port,"",false));
		// An empty name is refused: the wrapping message is fixed and the server's reason ends the
		// cause's message.
		assertEquals("B\u0142\u0105d tworzenia zasobu zdalnego",e.getMessage());
		assertTrue(e.getCause().getMessage().endsWith("Brak nazwy zasobu"),e.getCause().getMessage());
		RemoteResourceClient c=client(port,"kasa",false);
		e=assertThrows(RemoteException.class,()->c.request(new Struct().put("Fail","Brak towaru")));
		// A failure reported by the server is appended to the client's message.
		assertEquals("B\u0142\u0105d podczas wykonywania zadania przez zas\u00f3b serwera, odpowied\u017a serwera: Brak towaru",e.getMessage());
	}

	@Test
	void stopperStopsServer() throws Exception {
		int port=listen(0);
		new RemoteServerStopper("127.0.0.1",port,LOG,false,true).stop();
		// After stop nothing listens on the port, so connecting is refused.
		assertThrows(ConnectException.class,()->new Socket("127.0.0.1",port).close());
	}

	@Test
	void registersAndCallsOverTls(@TempDir Path dir) throws Exception {
		// Creates a key pair in a PKCS12 store, exports its certificate and imports it into a JKS
		// trust store, all under one store password.
		keytool(dir,"-genkeypair","-alias","kasa","-keyalg","RSA","-dname","CN=localhost","-validity","2","-keystore","k.p12","-storetype","PKCS12");
		keytool(dir,"-exportcert","-alias","kasa","-keystore","k.p12","-file","k.cer");
		keytool(dir,"-importcert","-noprompt","-alias","kasa","-file","k.cer","-keystore","t.jks","-storetype","JKS");
		Path k=dir.resolve("k.p12"), t=dir.resolve("t.jks");
		int port=server.listen(RemoteServerStub.tlsServerSocket(0,k.toString(),t.toString(),"haslo12"));
		// The client is built from store paths here and from their bytes below.
		RemoteResourceClient c=new RemoteResourceClient("127.0.0.1",port,k.toString(),"haslo12",t.toString(),"haslo12","kasa","/kasa/1",
				LOG,new PacketFactory(),new Version(1,4,0),3000,"klucz",false,false);
		assertEquals(7,c.call(new Struct().put("A",3).put("B",4)).getInt("Sum"));
		c=new RemoteResourceClient("127.0.0.1",port,Files.readAllBytes(k),"haslo12",Files.readAllBytes(t),"haslo12","kasa","/kasa/1",
				LOG,new PacketFactory(),new Version(1,4,0),3000,null,false,true);
		assertEquals("7.2.0",c.getServerVersion().toString());
		assertEquals(UdrType.UdrIterator,c.request(new Struct().put("Rows",2)).getType());
	}

	static void keytool(Path dir,String... args) throws Exception {
		// keytool comes from the running JDK, with the store password placed ahead of the given
		// arguments. The working directory puts the relative file names in dir, and exit code 0 is
		// required.
		ProcessBuilder pb=new ProcessBuilder(Path.of(System.getProperty("java.home"),"bin","keytool").toString(),"-storepass","haslo12");
		pb.command().addAll(java.util.List.of(args));
		assertEquals(0,pb.directory(dir.toFile()).inheritIO().start().waitFor());
	}
}
