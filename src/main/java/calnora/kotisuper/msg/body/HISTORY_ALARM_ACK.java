/*
 * Acknowledgement body for a history alarm request, carrying one RESULT.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class HISTORY_ALARM_ACK extends BODY {
	/**
	 * The field is package-private, so classes in this package can read or set it directly without
	 * the accessors.
	 */
	String RESULT;
	
	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	
	public HISTORY_ALARM_ACK() {
		this.INSTP = "HISTORYALARMACK";
	}
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>" );
		buf.append("<RESULT>"+this.RESULT+"</RESULT>" );
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
