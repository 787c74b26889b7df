/*
 * Event wrapping a received frame as a parsed message or as raw text; the getter for the form not
 * given returns null.
 */
package calnora.kotisuper.net;

import java.util.EventObject;

import calnora.kotisuper.msg.base.Msg;

public class FrameEvent extends EventObject {
	private final Msg msg;
	private final String s;

	public FrameEvent(Object source, Msg msg) {
		super(source);
		this.msg = msg;
		this.s = null;
	}
	
	public FrameEvent(Object source, String s) {
		super(source);
		this.msg = null;
		this.s = s;
	}	

	public final Msg getMsg() { 
		return msg; 
	}
	
	public final String getMessageString() { 
		return s; 
	}	
}
