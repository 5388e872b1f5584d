/*
 * The owner builds the connection, which on the client side sends Hello at once, and then runs run
 * on a thread of its own as the only reader. Callers write through send or sendReply, serialised
 * on the output stream, and block in receive on the queue named by their request id; run and
 * receive share the queues map, and either side creates a queue on first use. close, called
 * locally or by run when reading fails, marks the connection down and drops the CLOSED marker into
 * every queue so blocked receivers wake.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Polaczenie z serwerem zasobow (po stronie serwera: z klientem). Jeden watek (run) czyta pakiety:
 * odpowiedz trafia do kolejki zapytania, na ktore odpowiada, nowe zapytanie do kolejki "".
 * Bez bypassCheck, po timeout ms ciszy wysylany jest pakiet Check; brak odpowiedzi przez
 * kolejne timeout ms oznacza utrate polaczenia. Utrata polaczenia (nie zamkniecie lokalne) jest
 * zglaszana sluchaczowi.
 */
class RemoteConnection implements Runnable {

	/** Znacznik zamknietego polaczenia dla oczekujacych na odpowiedz */
	private static final Packet CLOSED=new Packet(PacketType.Result,"","",null);
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final CardPaymentLog logger;
	private final PacketFactory packetFactory;
	/** czas oczekiwania na odpowiedz w ms (0 - bez limitu) */
	private final int timeout;
	/** gdy true, utrata polaczenia nie jest logowana */
	private final boolean quiet;
	/**
	 * Keyed by request id, with "" for requests coming from the other side; receive drops a queue
	 * once it is empty.
	 */
	private final Map<String,BlockingQueue<Packet>> queues=new ConcurrentHashMap<>();
	private volatile boolean connected=true;
	/** po wyslaniu CloseConnection lub StopServer rozlaczenie przez druga strone nie jest utrata polaczenia */
	private volatile boolean closing=false;
	private volatile ConnectionListener listener=null;

	RemoteConnection(Socket socket,CardPaymentLog logger,PacketFactory packetFactory,boolean server,int timeout,boolean sequential,boolean bypassCheck)
	throws IOException,PacketException {
		this(socket,logger,packetFactory,server,timeout,null,sequential,bypassCheck,false);
	}

	RemoteConnection(Socket socket,CardPaymentLog logger,PacketFactory packetFactory,boolean server,int timeout,boolean sequential,boolean bypassCheck,boolean quiet)
	throws IOException,PacketException {
		this(socket,logger,packetFactory,server,timeout,null,sequential,bypassCheck,quiet);
	}

	RemoteConnection(Socket socket,CardPaymentLog logger,PacketFactory packetFactory,boolean server,int timeout,String serverKey,boolean sequential,boolean bypassCheck)
	throws IOException,PacketException {
		this(socket,logger,packetFactory,server,timeout,serverKey,sequential,bypassCheck,false);
	}

	/**
	 * @param server true po stronie serwera; klient zaczyna od pakietu Hello z trybem pracy i kluczem
	 */
	private RemoteConnection(Socket socket,CardPaymentLog logger,PacketFactory packetFactory,boolean server,int timeout,String serverKey,boolean sequential,boolean bypassCheck,boolean quiet)
	throws IOException,PacketException {
		this.socket=socket;
		this.logger=logger;
		this.packetFactory=packetFactory!=null?packetFactory:new PacketFactory();
		this.timeout=timeout;
		this.quiet=quiet;
		in=new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out=new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		// Read timeouts drive the Check probe in run, so without them reads block indefinitely and
		// no Check is ever sent; receive uses timeout either way.
		if(timeout>0&&!bypassCheck) socket.setSoTimeout(timeout);
		// ServerKey is null when one of the constructors that take no key is used.
		if(!server) sendWithoutReply(PacketUtils.createRequestId(PacketType.Hello),
				new Struct().put("Sequential",sequential).put("BypassCheck",bypassCheck).put("ServerKey",serverKey));
	}

	@Override
	public void run(){
		boolean checkSent=false;
		try {
			while(true){
				Packet packet;
				try {
					packet=packetFactory.read(in);
				} catch (SocketTimeoutException e) {
					// A second timeout in a row with no packet read means loss: with timeout 5000,
					// 5 s of silence sends Check, and 5 s more with nothing read ends the loop.
					if(checkSent) throw e;
					sendWithoutReply(PacketUtils.createRequestId(PacketType.Check),new Struct());
					checkSent=true;
					continue;
				}
				checkSent=false;
				if(packet.getType()==PacketType.Check){
					// A Check with no replyTo is the other side's probe and gets an answer; one
					// with a replyTo answers our probe. Neither kind is queued.
					if(packet.getReplyTo().isEmpty()) sendReply(PacketUtils.createRequestId(PacketType.Check),new Struct(),packet.getId());
					continue;
				}
				// compute runs atomically on the map, so a reply that arrives before its caller
				// reaches receive waits in a new queue, and a reply racing the removal of an empty
				// queue is not lost.
				queues.compute(packet.getReplyTo(),(id,queue)->{
					if(queue==null) queue=new LinkedBlockingQueue<>();
					queue.add(packet);
					return queue;
				});
			}
		} catch (Exception e) {
			//zamkniecie lokalne (close) nie jest utrata polaczenia
			boolean lost=connected&&!closing;
			close();
			if(lost){
				if(logger!=null&&!quiet) logger.log(Level.WARNING,"Utracono po\u0142\u0105czenie z "+socket.getRemoteSocketAddress()+": "+e);
				ConnectionListener l=listener;
				if(l!=null) l.connectionLost();
			}
		}
	}

	/**
	 * Wysyla zapytanie
	 * @param id identyfikator utworzony przez PacketUtils.createRequestId (okresla typ pakietu)
	 * @return identyfikator, na ktory przyjda odpowiedzi
	 */
	String send(String id,Struct data) throws PacketException {
		PacketType type=PacketUtils.parseType(id);
		// Set before writing and never cleared, so a disconnect after CloseConnection or
		// StopServer is not reported as loss.
		closing|=type==PacketType.CloseConnection||type==PacketType.StopServer;
		write(new Packet(type,id,"",data));
		return id;
	}

	void sendWithoutReply(String id,Struct data) throws PacketException {
		send(id,data);
	}

	Packet sendAndReceive(String id,Struct data) throws PacketException {
		return receive(send(id,data));
	}

	/**
	 * Wysyla odpowiedz; blad zapisu zamyka gniazdo, a watek odczytu zglasza utrate polaczenia
	 */
	void sendReply(String id,Struct data,String inReplyTo){
		try {
			write(new Packet(PacketUtils.parseType(id),id,inReplyTo,data));
		} catch (PacketException e) {
		}
	}

	/**
	 * Czeka na kolejny pakiet odpowiedzi na zapytanie id ("" - kolejne nowe zapytanie)
	 */
	Packet receive(String id) throws PacketException {
		BlockingQueue<Packet> queue=queues.computeIfAbsent(id,k->new LinkedBlockingQueue<>());
		// A packet already queued is taken first, so replies that arrived before a disconnect are
		// still handed out.
		Packet packet=queue.poll();
		try {
			// Waits up to timeout ms, or without limit when timeout is 0; an interrupt ends the
			// wait with no packet.
			if(packet==null&&connected) packet=timeout>0?queue.poll(timeout,TimeUnit.MILLISECONDS):queue.take();
		} catch (InterruptedException e) {
		}
		// Removes the queue atomically and only if it is still empty, so a packet added meanwhile
		// keeps the queue.
		queues.computeIfPresent(id,(k,q)->q.isEmpty()?null:q);
		// An empty result while still connected means the wait ran out or was interrupted; an
		// empty result after a disconnect, or the CLOSED marker, means the connection is gone.
		if(packet==null&&connected) throw new PacketException("Przekroczono czas oczekiwania na odpowied\u017a serwera");
		if(packet==null||packet==CLOSED) throw new PacketException("Po\u0142\u0105czenie z serwerem zosta\u0142o zamkni\u0119te");
		return packet;
	}

	private void write(Packet packet) throws PacketException {
		try {
			synchronized(out){
				packetFactory.write(out,packet);
			}
		} catch (IOException e) {
			try {
				// Closing the socket makes the reader's next read fail, so run reports the loss.
				socket.close();
			} catch (IOException e1) {
			}
			throw new PacketException("B\u0142\u0105d wysy\u0142ania pakietu: "+e.getMessage(),e);
		}
	}

	void close(){
		connected=false;
		try {
			socket.close();
		} catch (IOException e) {
		}
		// Only the queues present now get the marker; a later receive finds connected false and
		// fails without waiting. A second close adds another marker.
		for(BlockingQueue<Packet> queue:queues.values()) queue.add(CLOSED);
	}

	boolean isConnected(){
		return connected;
	}

	void setConnectionListener(ConnectionListener listener){
		this.listener=listener;
	}

	RemoteConnection getIteratorSource(){
		return this;
	}
}
