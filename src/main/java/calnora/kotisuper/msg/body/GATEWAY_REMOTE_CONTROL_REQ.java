/*
 * Request body for remote control of the gateway, carrying a single VALUE.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

//网关远程控制
public class GATEWAY_REMOTE_CONTROL_REQ extends BODY {

	private String VALUE;
	public GATEWAY_REMOTE_CONTROL_REQ(){
		this.INSTP="GATEWAYREMOTECONTROLREQ";
	}
	
	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}

	/**
	 * INSTP comes from the field set in the constructor. VALUE is inserted as given, and null is
	 * shown as the text null.
	 */
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>");
		buf.append("<VALUE>"+this.VALUE+"</VALUE>");
		buf.append("</BODY>");
		return buf.toString();
	}
}
