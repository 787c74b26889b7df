/*
 * Carries one RESULT string and writes it, after the INSTP code set by the constructor, as a BODY
 * XML fragment.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class SECURITYAREA_UPDATE_ACK extends BODY {
	String RESULT;

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	public SECURITYAREA_UPDATE_ACK() {
		INSTP = "SECURITYAREA_UPDATE_ACK";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>" + INSTP + "</INSTP>");
		// RESULT has no default, so an unset result prints as the text null.
		buf.append("<RESULT>" + RESULT + "</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}

}
