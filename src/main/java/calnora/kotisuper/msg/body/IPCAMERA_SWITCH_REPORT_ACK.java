/*
 * Holds the acknowledgement for a camera switch report as one RESULT string, written by toString
 * after the INSTP tag chosen in the constructor.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class IPCAMERA_SWITCH_REPORT_ACK extends BODY {	
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public IPCAMERA_SWITCH_REPORT_ACK(){
		INSTP = "IPCAMERASWITCHREPORTACK";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			// RESULT is concatenated as it stands, so a value never set prints as the text null.
			buf.append("<RESULT>"+RESULT+"</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
