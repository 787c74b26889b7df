/*
 * Holds a request to end an IR study for one RFID. toString writes INSTP then RFID, and an RFID
 * never set appears as the text null.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class IR_STUDY_END_REQ extends BODY {
	
	private String RFID;

	public IR_STUDY_END_REQ(){
		INSTP = "IRSTUDYENDREQ";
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
