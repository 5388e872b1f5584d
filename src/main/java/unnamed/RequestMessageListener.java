package unnamed;

/**
 * Odsyla do serwera odpowiedz na komunikat tekstowy otrzymany podczas zapytania
 */
class RequestMessageListener implements MessageListener {
	
	/**
	 * Referencja do obiektu zasobu
	 */
	final RemoteResourceClient resource;
	/**
	 * Identyfikator zapytania
	 */
	final String requestId;
	
	/**
	 * Konstruktor
	 * @param resource obiekt zasobu
	 * @param requestId identyfikator zapytania
	 */
	RequestMessageListener(RemoteResourceClient resource,String requestId){
		this.resource=resource;
		this.requestId=requestId;
	}
	
	/**
	 * Wysyla odpowiedz na komunikat tekstowy od serwera
	 * @param text tresc odpowiedzi
	 */
	@Override
	public void onMessage(String text){
		// The reply gets its own Message-typed id but is tied to the original request id, so the
		// server can match it to the waiting request.
		resource.connection.sendReply(PacketUtils.createRequestId(PacketType.Message),PacketUtils.createMessageData(text,false),requestId);
	}

}
