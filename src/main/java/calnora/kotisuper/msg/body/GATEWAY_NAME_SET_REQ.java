/*
 * Request body for setting the gateway name, writing the NAME value inside a BODY fragment.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

//网关名称设置
public class GATEWAY_NAME_SET_REQ extends BODY {

	private String NAME;
	public GATEWAY_NAME_SET_REQ(){
		this.INSTP="GATEWAYNAMESETREQ";
	}
	
	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}
	
	/**
	 * Writes the INSTP field rather than literal text. An unset NAME appears as the text null.
	 */
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>");
		buf.append("<NAME>"+this.NAME+"</NAME>");
		buf.append("</BODY>");
		return buf.toString();
	}
}
