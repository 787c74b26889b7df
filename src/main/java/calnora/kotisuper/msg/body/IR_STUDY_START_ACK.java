/*
 * Holds the acknowledgement for starting an IR study. RESULT begins as "0", and toString writes
 * that value after INSTP unless setRESULT replaced it.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class IR_STUDY_START_ACK extends BODY {
	
	private String RESULT="0";

	public IR_STUDY_START_ACK(){
		INSTP = "IRSTUDYSTARTACK";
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
