/*
 * Acknowledgement body answering a device state update; RESULT is its only variable tag.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class DEVICE_STATE_UPDATE_ACK extends BODY {
	private String RESULT;

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public DEVICE_STATE_UPDATE_ACK(){
		INSTP="DEVICESTATEUPDATEACK";
	}

	/**
	 * INSTP is written as literal text, so the output stays the same even after setINSTP is
	 * called.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>DEVICESTATEUPDATEACK</INSTP>");
		buf.append("<RESULT>" + RESULT + "</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}


}
