/*
 * Holds a media access request with only an IP string, which toString writes after INSTP inside
 * BODY without checking its format.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class MEDIA_ACCESS_REQ extends BODY {
	String IP;

	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}

	public MEDIA_ACCESS_REQ(){
		INSTP = "MEDIAACCESSREQ";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<IP>"+IP+"</IP>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
}
