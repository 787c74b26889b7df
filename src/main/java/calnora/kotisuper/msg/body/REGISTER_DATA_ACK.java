/*
 * Holds the acknowledgement for register data, whose RESULT defaults to "0". toString writes only
 * the RESULT element inside BODY and leaves out INSTP.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class REGISTER_DATA_ACK extends BODY {

	private String RESULT="0";
	
	
	public REGISTER_DATA_ACK(){
		INSTP = "REGISTERDATAACK";
	}
	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<RESULT>"+RESULT+"</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
