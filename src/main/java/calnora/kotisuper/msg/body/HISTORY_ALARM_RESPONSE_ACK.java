/*
 * Acknowledgement body answering a history alarm response record, carrying one RESULT.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class HISTORY_ALARM_RESPONSE_ACK extends BODY {
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public HISTORY_ALARM_RESPONSE_ACK() {
		this.INSTP = "HISTORYALARMRESPONSEACK";
	}

	/**
	 * Writes the INSTP field, which the constructor sets, followed by RESULT; an unset RESULT
	 * appears as the text null.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>" );
		buf.append("<RESULT>"+this.RESULT+"</RESULT>" );
		buf.append("</BODY>");
		return buf.toString();
	}

}
