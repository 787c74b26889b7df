/*
 * Holds a request to end registration with an RFID that starts as "FFFFFFFF" and an integer LINK
 * that starts at 0. toString writes INSTP, RFID and LINK, with LINK as decimal text.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;


public class REGISTER_END_REQ extends BODY {
	
	private String RFID="FFFFFFFF";
	private int    LINK = 0;

	public REGISTER_END_REQ(){
		INSTP = "REGISTERENDREQ";
	}

	public int getLINK() {
		return LINK;
	}
	public void setLINK(int lINK) {
		LINK = lINK;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<RFID>"+RFID+"</RFID>");
			buf.append("<LINK>"+LINK+"</LINK>");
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
