package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the remote resource server that RemoteResourceClient and RemoteServerStopper talk
 * to. It speaks the project's own packet format (RemoteConnection, PacketFactory, PacketUtils) on
 * 127.0.0.1, plain and TLS (client certificate required).
 * Start: java -cp target/classes unnamed.RemoteServerStub PORT [TLS_PORT KEYSTORE.p12 TRUSTSTORE.jks PASSWORD]
 * Registration needs a resource name; one client at a time may lock a resource path. A request
 * (UdrData) is answered from its fields: Drop drops the connection, Message asks the client that
 * text first and returns its answer as Answer, Fail gives a Result with success false and that
 * text, Rows gives that many rows to iterate (the answer plus No); the answer echoes the fields
 * with Sum, the sum of the numbers.
 */
public class RemoteServerStub {

	static final Version VERSION=new Version(7,2,0);
	private final CardPaymentLog log=new CardPaymentLog(Logger.getLogger("RemoteServerStub"));
	private final List<ServerSocket> servers=new CopyOnWriteArrayList<>();
	private final Set<RemoteConnection> connections=ConcurrentHashMap.newKeySet();
	/** resource path -> connection holding its lock */
	private final Map<String,RemoteConnection> locks=new HashMap<>();

	public static void main(String[] args) throws Exception {
		RemoteServerStub server=new RemoteServerStub();
		server.listen(new ServerSocket(Integer.parseInt(args[0]),50,InetAddress.getLoopbackAddress()));
		if(args.length>4) server.listen(tlsServerSocket(Integer.parseInt(args[1]),args[2],args[3],args[4]));
	}

	static ServerSocket tlsServerSocket(int port,String keyStore,String trustStore,String password) throws Exception {
		KeyStore keys=KeyStore.getInstance("PKCS12");
		try(InputStream in=new FileInputStream(keyStore)){
			keys.load(in,password.toCharArray());
		}
		KeyStore trusted=KeyStore.getInstance("JKS");
		try(InputStream in=new FileInputStream(trustStore)){
			trusted.load(in,password.toCharArray());
		}
		KeyManagerFactory kmf=KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys,password.toCharArray());
		TrustManagerFactory tmf=TrustManagerFactory.getInstance("SunX509");
		tmf.init(trusted);
		SSLContext context=SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(),tmf.getTrustManagers(),null);
		SSLServerSocket socket=(SSLServerSocket)context.getServerSocketFactory().createServerSocket(port,50,InetAddress.getLoopbackAddress());
		socket.setNeedClientAuth(true);
		return socket;
	}

	/** Accepts clients on the socket until stop; returns its port. */
	int listen(ServerSocket server){
		servers.add(server);
		log.log(Level.INFO,"Serwer zasob\u00f3w nas\u0142uchuje na "+server.getLocalSocketAddress());
		new Thread(()->{
			try {
				while(true){
					Socket socket=server.accept();
					Thread t=new Thread(()->serve(socket),"RemoteServerStub client");
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				//gniazdo zamkniete przez stop
			}
		},"RemoteServerStub "+server.getLocalPort()).start();
		return server.getLocalPort();
	}

	void stop(){
		for(ServerSocket server:servers) try {
			server.close();
		} catch (IOException e) {
		}
		for(RemoteConnection c:connections) c.close();
	}

	private void serve(Socket socket){
		RemoteConnection c=null;
		String path="";
		Map<String,Iterator<Struct>> iterators=new HashMap<>();
		try {
			c=new RemoteConnection(socket,log,null,true,0,false,true);
			connections.add(c);
			Thread t=new Thread(c,"RemoteServerStub connection");
			t.setDaemon(true);
			t.start();
			while(true){
				Packet p=c.receive("");
				Struct d=p.getData();
				boolean ok;
				switch(p.getType()){
				case Hello:
					log.log(Level.INFO,"Klient "+socket.getRemoteSocketAddress()+", Sequential="+d.getBoolean("Sequential")+", BypassCheck="+d.getBoolean("BypassCheck"));
					break;
				case RegisterResource:
					path=d.getString("Path");
					ok=d.getString("Name")!=null&&!d.getString("Name").isEmpty();
					reply(c,p,PacketType.RegisterResource,result(ok,ok?"Zarejestrowano zas\u00f3b "+path:"Brak nazwy zasobu").put("ServerAppVersion",VERSION));
					break;
				case LockResource:
				case ReleaseResource:
					synchronized(locks){
						ok=locks.get(path)==null||locks.get(path)==c;
						if(ok&&p.getType()==PacketType.LockResource) locks.put(path,c);
						else if(ok) locks.remove(path);
					}
					reply(c,p,p.getType(),result(ok,ok?"OK":"Zas\u00f3b "+path+" jest zablokowany przez innego klienta"));
					break;
				case UdrData:
					request(c,p,iterators);
					break;
				case IteratorNext:
					reply(c,p,PacketType.IteratorNext,page(iterators.get(d.getString("Iterator"))));
					break;
				case IteratorClose:
					iterators.remove(d.getString("Iterator"));
					break;
				case CloseConnection:
					return;
				case StopServer:
					log.log(Level.INFO,"Serwer zasob\u00f3w zatrzymany");
					stop();
					return;
				default:
					reply(c,p,PacketType.Result,result(false,"Nieobs\u0142ugiwany pakiet "+p.getHeader()));
				}
			}
		} catch (Exception e) {
			//polaczenie zerwane
		} finally {
			synchronized(locks){
				for(Iterator<RemoteConnection> owners=locks.values().iterator();owners.hasNext();) if(owners.next()==c) owners.remove();
			}
			if(c!=null){
				c.close();
				connections.remove(c);
			}
		}
	}

	private void request(RemoteConnection c,Packet p,Map<String,Iterator<Struct>> iterators) throws PacketException {
		Struct d=p.getData();
		if(d.contains("Drop")){
			c.close();
			return;
		}
		Struct answer=new Struct();
		if(d.contains("Message")){
			c.sendReply(PacketUtils.createRequestId(PacketType.Message),PacketUtils.createMessageData(d.getString("Message"),true),p.getId());
			answer.put("Answer",PacketUtils.getMessageText(c.receive(p.getId()).getData()));
		}
		if(d.contains("Fail")){
			reply(c,p,PacketType.Result,result(false,d.getString("Fail")));
			return;
		}
		BigDecimal sum=BigDecimal.ZERO;
		for(String key:d.keys()){
			Object value=d.get(key);
			if(value instanceof Number) sum=sum.add(new BigDecimal(value.toString()));
			answer.put(key,value);
		}
		answer.put("Sum",sum);
		if(!d.contains("Rows")){
			reply(c,p,PacketType.Response,answer);
			return;
		}
		List<Struct> rows=new ArrayList<>();
		for(int i=1;i<=d.getInt("Rows");i++){
			Struct row=new Struct();
			row.asMap().putAll(answer.asMap());
			rows.add(row.put("No",i));
		}
		iterators.put(p.getId(),rows.iterator());
		reply(c,p,PacketType.IteratorResponse,page(iterators.get(p.getId())));
	}

	/** Next rows of an iterator: Row0..Row9 and More while rows remain. */
	private static Struct page(Iterator<Struct> rows){
		Struct page=new Struct();
		for(int i=0;i<10&&rows.hasNext();i++) page.put("Row"+i,rows.next());
		return page.put("More",rows.hasNext());
	}

	private static Struct result(boolean success,String text){
		return new Struct().put("Success",success).put("Text",text);
	}

	private static void reply(RemoteConnection c,Packet p,PacketType type,Struct data){
		c.sendReply(PacketUtils.createRequestId(type),data,p.getId());
	}
}
