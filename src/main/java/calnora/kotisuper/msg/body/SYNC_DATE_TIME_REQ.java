/*
 * Holds time-synchronisation values as strings and writes a BODY XML fragment whose INSTP code is
 * set by the constructor.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class SYNC_DATE_TIME_REQ extends BODY {
    private String TIMESTAMP;
    private String GMT;
    private String TIMEZONE;
	@Override
	public String toString() {
	     // Only INSTP, TIMESTAMP and GMT are written, in that order, and unset values print as
	     // null. TIMEZONE is reached only through its getter and setter.
	     StringBuffer buf = new StringBuffer(); 
	     buf.append("<BODY>");
	     buf.append("<INSTP>" + INSTP + "</INSTP>");
	     buf.append("<TIMESTAMP>" + TIMESTAMP + "</TIMESTAMP>");
	     buf.append("<GMT>" + GMT + "</GMT>");
	     buf.append("</BODY>");
    	return buf.toString();
	}
	
	public SYNC_DATE_TIME_REQ() {
		INSTP = "SYNCDATETIMEREQ";
	}

	public String getTIMESTAMP() {
		return TIMESTAMP;
	}

	public void setTIMESTAMP(String tIMESTAMP) {
		TIMESTAMP = tIMESTAMP;
	}

	public String getGMT() {
		return GMT;
	}

	public void setGMT(String gMT) {
		GMT = gMT;
	}

	public String getTIMEZONE() {
		return TIMEZONE;
	}

	public void setTIMEZONE(String tIMEZONE) {
		TIMEZONE = tIMEZONE;
	}
	
	
	
}
