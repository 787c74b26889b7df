/*
 * Heartbeat reply body with no fields of its own; toString always returns the same fixed fragment.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class HEARTBEAT_ACK  extends BODY{
	public HEARTBEAT_ACK(){
		INSTP="HEARTBEATACK";
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>HEARTBEATACK</INSTP>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
