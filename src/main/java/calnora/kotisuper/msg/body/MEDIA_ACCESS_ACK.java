/*
 * Holds the acknowledgement for media access as one RESULT string, written by toString after the
 * INSTP tag set by the constructor. A result never set prints as null.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class MEDIA_ACCESS_ACK extends BODY {
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public MEDIA_ACCESS_ACK(){
		INSTP = "MEDIAACCESSACK";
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
