/*
 * Holds a media control request as a target IP and a VALUE string. toString writes INSTP, IP and
 * VALUE in that order inside BODY and passes both values through unchanged.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class MEDIA_CONTROL_REQ extends BODY {
	String IP;
	String VALUE;
	
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getVALUE() {
		return VALUE;
	}
	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}

	public MEDIA_CONTROL_REQ(){
		INSTP = "MEDIACONTROLREQ";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<IP>"+IP+"</IP>");
			buf.append("<VALUE>"+VALUE+"</VALUE>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
}
