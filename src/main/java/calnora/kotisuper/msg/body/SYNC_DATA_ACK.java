/*
 * Holds a RESULT string and writes it, after the INSTP code set by the constructor, as a BODY XML
 * fragment. An unset RESULT prints as null.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class SYNC_DATA_ACK extends BODY {
    private String RESULT;
	
	public SYNC_DATA_ACK() {
		INSTP = "SYNCDATAACK";
	}
	@Override
	public String toString() {
	     StringBuffer buf = new StringBuffer(); 
	     buf.append("<BODY>");
	     buf.append("<INSTP>" + INSTP + "</INSTP>");
	     buf.append("<RESULT>" + RESULT + "</RESULT>");
	     buf.append("</BODY>");
    	return buf.toString();
	}

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	
	
}
