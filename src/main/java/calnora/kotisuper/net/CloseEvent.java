/*
 * Close event holding the reason text and a flag telling whether the user requested the close.
 */
package calnora.kotisuper.net;

import java.util.EventObject;

public class CloseEvent extends EventObject {
	private final boolean user;
	private final String msg;
	
	public CloseEvent(Object source, boolean userRequest, String reason) {
		super(source);
		this.user = userRequest; 
		this.msg = reason;
	}

	public final boolean isUserReuest() {
		return user;
	}

	public final String getReason() { 
		return msg;		
	}
}
