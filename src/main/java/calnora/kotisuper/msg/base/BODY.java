/*
 * Base body element of a message: it holds one INSTP value, renders it as an XML BODY block, and
 * tells whether INSTP ends in ACK, ignoring case.
 */
package calnora.kotisuper.msg.base;

public class BODY {
	protected String INSTP;

	public String getINSTP() {
		return INSTP;
	}

	public void setINSTP(String iNSTP) {
		INSTP = iNSTP;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>" + INSTP + "</INSTP>");
		buf.append("</BODY>");
		return buf.toString();
	}

	public boolean isAck() {
		int length = INSTP.length();
		// INSTP must be non-null and at least three characters long, or substring throws;
		// "HEARTBEAT_ACK" gives true.
		if (INSTP.substring(length - 3).toUpperCase().equals("ACK")) {
			return true;
		}
		return false;
	}
}
