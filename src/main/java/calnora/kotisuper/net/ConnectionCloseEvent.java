/*
 * Close event that also records the initiator code; the user-request flag comes from it and is
 * true only when the initiator is CLIENT (0).
 */
package calnora.kotisuper.net;

public class ConnectionCloseEvent extends CloseEvent {
	public static final int CLIENT = 0;	
	public static final int SERVER = 1;	
	public static final int INTERNAL = 2;
	
	private final int initiator;	
	
	public ConnectionCloseEvent(Object source, int initiator, String reason) {
		super(source, initiator == CLIENT, reason); 
		this.initiator = initiator;
	}

	public final int getInitiator() { 
		return initiator; 
	}
}
