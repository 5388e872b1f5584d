/*
 * Immutable packet whose header fields and Struct payload are set once at construction.
 */
package unnamed;

/**
 * Pakiet: naglowek (typ, identyfikator, identyfikator pakietu, na ktory odpowiada) i dane
 */
class Packet {

	private final PacketType type;
	private final String id;
	/** identyfikator zapytania, na ktore jest to odpowiedz ("" - nowe zapytanie) */
	private final String replyTo;
	private final Struct data;

	Packet(PacketType type,String id,String replyTo,Struct data){
		this.type=type;
		this.id=id;
		this.replyTo=replyTo;
		this.data=data;
	}

	PacketType getType(){
		return type;
	}

	String getId(){
		return id;
	}

	String getReplyTo(){
		return replyTo;
	}

	/** Naglowek w postaci typ:identyfikator:odpowiedzNa */
	String getHeader(){
		// The type prints through its toString, so an id "7" with an empty replyTo gives a header
		// ending in ":7:".
		return type+":"+id+":"+replyTo;
	}

	Struct getData(){
		return data;
	}
}
