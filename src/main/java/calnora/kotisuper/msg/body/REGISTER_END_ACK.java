/*
 * Holds the acknowledgement that ends registration. RESULT starts at "0" and toString writes it
 * after INSTP, so setRESULT is needed only to report a different value.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class REGISTER_END_ACK extends BODY {
	
	
	private String RESULT="0";

	public REGISTER_END_ACK(){
		INSTP = "REGISTERENDACK";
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
