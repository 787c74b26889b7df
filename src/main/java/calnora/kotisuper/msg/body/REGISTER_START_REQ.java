/*
 * Holds an RFID and a LINK value and writes them, after the INSTP code set by the constructor, as
 * a BODY XML fragment.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class REGISTER_START_REQ extends BODY {
	private String RFID = "FFFFFFFF";
	private String LINK = "0";

	public REGISTER_START_REQ() {
		INSTP = "REGISTERSTARTREQ";
	}

	public String getRFID() {
		return RFID;
	}

	public void setRFID(String rFID) {
		RFID = rFID;
	}

	public String getLINK() {
		return LINK;
	}

	public void setLINK(String lINK) {
		LINK = lINK;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>" + INSTP + "</INSTP>");
		// If the setters are never called, RFID prints as FFFFFFFF and LINK prints as 0.
		buf.append("<RFID>" + RFID + "</RFID>");
		buf.append("<LINK>" + LINK + "</LINK>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
