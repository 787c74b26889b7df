/*
 * Holds the acknowledgement for a media control request as one RESULT string, written after INSTP.
 * It prints as null if it was never set.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class MEDIA_CONTROL_ACK extends BODY {
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public MEDIA_CONTROL_ACK(){
		INSTP = "MEDIACONTROLACK";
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
