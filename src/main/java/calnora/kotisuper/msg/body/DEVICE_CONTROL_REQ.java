/*
 * Request body that tells a device to change, holding a control type, device id, RFID, value and
 * channel id. It is written as a BODY XML fragment with a fixed INSTP.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class DEVICE_CONTROL_REQ extends BODY {
	private String CONTROLTYPE;
	private String DEVICEID;
	private String RFID;
	private String VALUE;
	/**
	 * CHANNELID can only be reached through its getter and setter; toString does not write it.
	 */
	private String CHANNELID;
	public String getCONTROLTYPE() {
		return CONTROLTYPE;
	}
	public void setCONTROLTYPE(String cONTROLTYPE) {
		CONTROLTYPE = cONTROLTYPE;
	}
	public String getDEVICEID() {
		return DEVICEID;
	}
	public void setDEVICEID(String dEVICEID) {
		DEVICEID = dEVICEID;
	}
	public String getVALUE() {
		return VALUE;
	}
	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}
	public String getRFID() {
		return RFID;
	}
	public void setRFID(String rFID) {
		RFID = rFID;
	}
	
	public DEVICE_CONTROL_REQ(){
		INSTP="DEVICECONTROLREQ";
	}
	
	public String getCHANNELID() {
		return CHANNELID;
	}
	public void setCHANNELID(String cHANNELID) {
		CHANNELID = cHANNELID;
	}
	/**
	 * Tags are written in the order CONTROLTYPE, DEVICEID, VALUE, RFID after the literal INSTP.
	 * Any field left unset appears as the text null.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>DEVICECONTROLREQ</INSTP>");
		buf.append("<CONTROLTYPE>" + CONTROLTYPE + "</CONTROLTYPE>");
		buf.append("<DEVICEID>" + DEVICEID + "</DEVICEID>");
		buf.append("<VALUE>" + VALUE + "</VALUE>");
		buf.append("<RFID>" + RFID + "</RFID>");
		
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
