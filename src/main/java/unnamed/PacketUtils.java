/*
 * Builds and reads the data structs of packets and gives each request a unique id drawn from one
 * shared counter. createIterator wraps the first page of rows in a StructIterator that walks the
 * keys Row0, Row1 and so on, and fetches the next page through the connection only once the
 * current page runs out and sets More.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identyfikatory pakietow i pola danych. Identyfikator to typ pakietu i numer (UdrData-12).
 * Pola: Success i Text w odpowiedziach, Text i Answer w komunikatach, ServerAppVersion w
 * odpowiedzi na rejestracje. Strona iteratora: wiersze Row0..RowN-1 i More, gdy serwer ma
 * kolejne; pobiera sie je pakietem IteratorNext z polem Iterator (identyfikator zapytania).
 */
class PacketUtils {

	/**
	 * Shared by all threads and all packet types, so ids stay distinct across the process;
	 * incrementAndGet makes the first id end in 1.
	 */
	private static final AtomicLong counter=new AtomicLong();

	/**
	 * Takes the part before the first colon or hyphen, so both a header and an id such as
	 * UdrData-12 give UdrData.
	 */
	static PacketType parseType(String header){
		return PacketType.valueOf(header.split("[:-]")[0]);
	}

	static String createRequestId(PacketType type){
		return type+"-"+counter.incrementAndGet();
	}

	static String getMessageText(Struct data){
		return data.getString("Text");
	}

	/**
	 * A missing Success field counts as an error, not as false.
	 */
	static boolean isSuccess(Struct data) throws DataException {
		Boolean success=data.getBoolean("Success");
		if(success==null) throw new DataException("Brak wyniku operacji w odpowiedzi serwera");
		return success;
	}

	static String getResponseText(Struct data){
		return data.getString("Text");
	}

	static Struct createRegisterData(String name,String path,int timeout,Version version,String type){
		return new Struct().put("Name",name).put("Path",path).put("Timeout",timeout).put("ClientAppVersion",version).put("Type",type);
	}

	static Struct createLockData(){
		return new Struct();
	}

	static Struct createReleaseData(){
		return new Struct();
	}

	static Struct createCloseData(){
		return new Struct();
	}

	static Struct createStopData(){
		return new Struct();
	}

	/**
	 * @param answer true gdy nadawca czeka na odpowiedz
	 */
	static Struct createMessageData(String text,boolean answer){
		return new Struct().put("Text",text).put("Answer",answer);
	}

	/**
	 * Iterator po wierszach odpowiedzi IteratorResponse; kolejne strony pobiera z serwera
	 * @param page pierwsza strona wierszy
	 * @param id identyfikator zapytania, ktore utworzylo iterator na serwerze
	 * @param source polaczenie, przez ktore pobierane sa strony
	 */
	static StructIterator createIterator(Struct page,String id,RemoteConnection source){
		return new StructIterator(){
			private Struct rows=page;
			private int index=-1;
			private Struct current=null;

			@Override
			public boolean next(){
				try {
					// index is pre-incremented, so each call resumes after the row returned last.
					// For example, a page with Row0, Row1 and More true yields both rows, then
					// Row2 is missing, so the next page is fetched and index is reset to -1, which
					// makes the check look at Row0 of the new page.
					while(!rows.contains("Row"+(++index))){
						if(!Boolean.TRUE.equals(rows.getBoolean("More"))) return false;
						Packet packet=source.sendAndReceive(createRequestId(PacketType.IteratorNext),new Struct().put("Iterator",id));
						// Any reply of a type other than IteratorNext is treated as a failure.
						if(packet.getType()!=PacketType.IteratorNext) throw new PacketException("Nieprawid\u0142owa odpowied\u017a serwera, opis pakietu: "+packet.getHeader());
						rows=packet.getData();
						index=-1;
					}
				} catch (PacketException e) {
					// next declares no checked exception, so the failure is rethrown unchecked
					// with the same message and the original as its cause.
					throw new IllegalStateException(e.getMessage(),e);
				}
				current=rows.getStruct("Row"+index);
				return true;
			}

			@Override
			public Struct current(){
				return current;
			}

			@Override
			public void close(){
				//zwolnij iterator na serwerze, jezeli ma jeszcze wiersze
				try {
					// A send failure is swallowed, so close never throws.
					if(Boolean.TRUE.equals(rows.getBoolean("More"))) source.sendWithoutReply(createRequestId(PacketType.IteratorClose),new Struct().put("Iterator",id));
				} catch (PacketException e) {
				}
				// An empty page makes any later next return false at once, and a second close
				// sends nothing.
				rows=new Struct();
			}
		};
	}
}
