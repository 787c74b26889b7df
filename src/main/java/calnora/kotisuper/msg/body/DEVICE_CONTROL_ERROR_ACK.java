/*
 * Acknowledgement body for a device control error request; RESULT is the only part of its BODY
 * fragment that varies.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class DEVICE_CONTROL_ERROR_ACK extends BODY {
	private String RESULT;

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public DEVICE_CONTROL_ERROR_ACK(){
		INSTP="DEVICECONTROLERRORACK";
	}

	/**
	 * An unset RESULT is written as the text null, because string concatenation turns null into
	 * that text.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>DEVICECONTROLERRORACK</INSTP>");
		buf.append("<RESULT>" + RESULT + "</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
