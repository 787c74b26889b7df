/*
 * Holds the acknowledgement for a camera update as one RESULT string with no default, written by
 * toString after the INSTP tag set by the constructor.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class IPCAMERA_UPDATE_ACK extends BODY {
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public IPCAMERA_UPDATE_ACK(){
		INSTP = "IPCAMERAUPDATEACK";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<RESULT>"+RESULT+"</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
