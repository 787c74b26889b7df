/*
 * Holds the result of a camera switch in one RESULT string, and toString writes it after the INSTP
 * tag set in the constructor, all inside a BODY element.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class IPCAMERA_SWITCH_ACK extends BODY {

	
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public IPCAMERA_SWITCH_ACK(){
		INSTP = "IPCAMERASWITCHACK";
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
