/*
 * Acknowledgement body for setting the gateway name, with RESULT defaulting to "0".
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

//网关名称设置响应
public class GATEWAY_NAME_SET_ACK extends BODY{

	/**
	 * Starts as "0" so that a body built without setRESULT still writes a concrete value instead
	 * of null.
	 */
	private String RESULT="0";
	public GATEWAY_NAME_SET_ACK(){
		this.INSTP="GATEWAYNAMESETACK";
	}
	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}

	/**
	 * Writes the INSTP field, so whatever the constructor or setINSTP stored there appears in the
	 * output.
	 */
	public String toString(){
		StringBuffer buf=new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>");
		buf.append("<RESULT>"+this.RESULT+"</RESULT>");
		buf.append("</BODY>");
		return buf.toString();
	}
}
