/*
 * Acknowledgement body for a device control request, written as a fixed BODY fragment that carries
 * one RESULT value.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class DEVICE_CONTROL_ACK extends BODY {
	private String RESULT;

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public DEVICE_CONTROL_ACK(){
		INSTP="DEVICECONTROLACK";
	}

	/**
	 * The INSTP tag is written as literal text, not from the INSTP field, so calling setINSTP does
	 * not change the output.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>DEVICECONTROLACK</INSTP>");
		buf.append("<RESULT>" + RESULT + "</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
