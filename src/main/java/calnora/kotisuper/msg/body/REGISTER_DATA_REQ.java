/*
 * Holds a register data request as a device id and an RFID. parse builds one from DOM nodes, and
 * toString writes it back as DEVICEID and RFID inside BODY, without INSTP.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

import org.w3c.dom.NodeList;


public class REGISTER_DATA_REQ extends BODY {
	public static final String INSTP_CMD = "REGISTERDATAREQ";
	private String DEVICEID;
	private String RFID;

	public REGISTER_DATA_REQ(){
		INSTP = "REGISTERDATAREQ";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<DEVICEID>"+DEVICEID+"</DEVICEID>");
			buf.append("<RFID>"+RFID+"</RFID>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	/**
	 * Copies the text content of nodes named INSTP, DEVICEID or RFID and ignores the rest. A later
	 * duplicate overwrites an earlier one, and an absent DEVICEID or RFID stays null.
	 */
	public static REGISTER_DATA_REQ parse(NodeList values){
		REGISTER_DATA_REQ body = new REGISTER_DATA_REQ();
		for(int i=0;i<values.getLength();i++){
			String nodeName = values.item(i).getNodeName();
			if (nodeName.equals("INSTP")) {
				body.setINSTP(values.item(i).getTextContent());
			}
			else if (nodeName.equals("DEVICEID")) {
				body.setDEVICEID(values.item(i).getTextContent());
			}
			else if (nodeName.equals("RFID")) {
				body.setRFID(values.item(i).getTextContent());
			}
		}
		return body;
	}
	
	public String getDEVICEID() {
		return DEVICEID;
	}

	public void setDEVICEID(String dEVICEID) {
		DEVICEID = dEVICEID;
	}

	public String getRFID() {
		return RFID;
	}

	public void setRFID(String rFID) {
		RFID = rFID;
	}

}
