/*
 * Holds the acknowledgement that ends an IR study. RESULT defaults to "0" and toString writes it
 * after INSTP, so setRESULT is needed only to send a different value.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class IR_STUDY_END_ACK extends BODY {
	

	private String RESULT="0";

	public IR_STUDY_END_ACK(){
		INSTP = "IRSTUDYENDACK";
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

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}


}
