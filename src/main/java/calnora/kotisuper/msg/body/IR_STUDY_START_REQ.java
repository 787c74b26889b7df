/*
 * Holds a request to start an IR study for an RFID, written as INSTP then RFID inside BODY. The
 * RFID has no default, so it prints as null until it is set.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class IR_STUDY_START_REQ extends BODY {
	
	private String RFID;

	public IR_STUDY_START_REQ(){
		INSTP = "IRSTUDYSTARTREQ";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<RFID>"+RFID+"</RFID>");
		buf.append("</BODY>");
		return buf.toString();
	}

	public String getRFID() {
		return RFID;
	}

	public void setRFID(String rFID) {
		RFID = rFID;
	}


}
