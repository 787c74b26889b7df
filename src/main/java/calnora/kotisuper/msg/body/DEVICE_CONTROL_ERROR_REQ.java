/*
 * Request body that reports a device control error, carrying a control type, device id, RFID and
 * value. It writes them as a BODY XML fragment whose INSTP is fixed both by the constructor and by
 * toString.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class DEVICE_CONTROL_ERROR_REQ extends BODY {
	private String CONTROLTYPE;
	private String DEVICEID;
	private String RFID;
	private String VALUE;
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
	
	public DEVICE_CONTROL_ERROR_REQ(){
		INSTP="DEVICECONTROLERRORREQ";
	}

	/**
	 * Child tags are written in the order CONTROLTYPE, DEVICEID, VALUE, RFID, which is not the
	 * field order. Each value is inserted as given, so a value containing < or & reaches the
	 * output unchanged.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>DEVICECONTROLERRORREQ</INSTP>");
		buf.append("<CONTROLTYPE>" + CONTROLTYPE + "</CONTROLTYPE>");
		buf.append("<DEVICEID>" + DEVICEID + "</DEVICEID>");
		buf.append("<VALUE>" + VALUE + "</VALUE>");
		buf.append("<RFID>" + RFID + "</RFID>");
		
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
