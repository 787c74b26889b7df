/*
 * Holds a camera update as an id, an IP address and floor and room names, all plain strings.
 * toString writes them after INSTP as ID, IP, FLOORNAME and ROOMNAME children of BODY.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class IPCAMERA_UPDATE_REQ extends BODY {	
	String ID;
	String IP;
	String FLOORNAME;
	String ROOMNAME;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getFLOORNAME() {
		return FLOORNAME;
	}
	public void setFLOORNAME(String fLOORNAME) {
		FLOORNAME = fLOORNAME;
	}
	public String getROOMNAME() {
		return ROOMNAME;
	}
	public void setROOMNAME(String rOOMNAME) {
		ROOMNAME = rOOMNAME;
	}
	public IPCAMERA_UPDATE_REQ(){
		INSTP = "IPCAMERAUPDATEREQ";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			// Values are inserted without conversion, so any markup characters in them reach the
			// output unchanged.
			buf.append("<ID>"+ID+"</ID>");
			buf.append("<IP>"+IP+"</IP>");
			buf.append("<FLOORNAME>"+FLOORNAME+"</FLOORNAME>");
			buf.append("<ROOMNAME>"+ROOMNAME+"</ROOMNAME>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
}
