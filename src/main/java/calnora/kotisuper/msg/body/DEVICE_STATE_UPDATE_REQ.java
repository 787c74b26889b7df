/*
 * Request body announcing a device state change with a type, device id and value. It can be
 * written as a BODY XML fragment and rebuilt from parsed DOM child nodes, so toString and parse
 * must use the same tag names.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

import org.w3c.dom.NodeList;

public class DEVICE_STATE_UPDATE_REQ extends BODY {

	/**
	 * Shared constant, so the constructor's default and the serialized INSTP start from the same
	 * text.
	 */
	public static final String INSTP_CMD = "DEVICESTATEUPDATEREQ";

	private String TYPE;
	private String DEVICEID;
	private String VALUE;
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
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

	public DEVICE_STATE_UPDATE_REQ(){
		INSTP=INSTP_CMD;
	}

	/**
	 * Unlike the literal tags in the sibling bodies, this writes the current INSTP field, so a
	 * value set by parse is echoed back.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+INSTP+"</INSTP>");
		buf.append("<TYPE>" + TYPE + "</TYPE>");		
		buf.append("<DEVICEID>" + DEVICEID + "</DEVICEID>");
		buf.append("<VALUE>" + VALUE + "</VALUE>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	/**
	 * Parsing starts from a body whose INSTP is INSTP_CMD, so that default survives when no INSTP
	 * node is present. Matching is exact and case-sensitive, and a repeated tag keeps its last
	 * value.
	 */
	public static DEVICE_STATE_UPDATE_REQ parse(NodeList values) {
		DEVICE_STATE_UPDATE_REQ body = new DEVICE_STATE_UPDATE_REQ();

		for (int i=0;i<values.getLength(); i++) {

			String nodeName = values.item(i).getNodeName();
			if (nodeName.equals("INSTP")){
				body.setINSTP(values.item(i).getTextContent());
			} else if (nodeName.equals("TYPE")) {
				body.setTYPE(values.item(i).getTextContent());
			} else if (nodeName.equals("DEVICEID")) {
				body.setDEVICEID(values.item(i).getTextContent());
			} else if (nodeName.equals("VALUE")) {
				body.setVALUE(values.item(i).getTextContent());
			}
		}
		return body;

	}
	
	
}
