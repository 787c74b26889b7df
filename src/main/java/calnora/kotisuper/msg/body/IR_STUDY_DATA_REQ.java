/*
 * Holds an IR study data request as an IR code and an RFID. parse builds one from DOM nodes, and
 * toString writes only IRCODE and RFID inside BODY, with no INSTP element.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

import org.w3c.dom.NodeList;


public class IR_STUDY_DATA_REQ extends BODY {
	public static final String INSTP_CMD = "IRSTUDYDATAREQ";
	private String IRCODE ;
	private String RFID;

	public IR_STUDY_DATA_REQ(){
		INSTP = "IRSTUDYDATAREQ";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<IRCODE>"+IRCODE+"</IRCODE>");
			buf.append("<RFID>"+RFID+"</RFID>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	/**
	 * Checks each node in the list by name and copies the text content of INSTP, IRCODE and RFID.
	 * Other nodes are skipped, and a repeated name keeps the last one seen. A missing IRCODE or
	 * RFID stays null, and a missing INSTP keeps the constructor's value.
	 */
	public static IR_STUDY_DATA_REQ parse(NodeList values) {
		IR_STUDY_DATA_REQ body = new IR_STUDY_DATA_REQ();
		for(int i=0;i<values.getLength();i++){
			String nodeName = values.item(i).getNodeName();
			if (nodeName.equals("INSTP")) {
				body.setINSTP(values.item(i).getTextContent());
			}
			else if (nodeName.equals("IRCODE")) {
				body.setIRCODE(values.item(i).getTextContent());
			}
			else if (nodeName.equals("RFID")) {
				body.setRFID(values.item(i).getTextContent());
			}
		}
		return body;
	}

	public String getIRCODE() {
		return IRCODE;
	}

	public void setIRCODE(String iRCODE) {
		IRCODE = iRCODE;
	}

	public String getRFID() {
		return RFID;
	}

	public void setRFID(String rFID) {
		RFID = rFID;
	}
}
