/*
 * Holds the acknowledgement for starting registration. RESULT has no default, so toString prints
 * null for it, after the INSTP set by the constructor, until setRESULT is called.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class REGISTER_START_ACK extends BODY {
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public REGISTER_START_ACK(){
		INSTP = "REGISTERSTARTACK";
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
