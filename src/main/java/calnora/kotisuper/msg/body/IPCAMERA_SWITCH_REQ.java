/*
 * Holds a request to switch a camera as a camera id and a value. toString writes INSTP, CAMERAID
 * and VALUE in that order inside BODY.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class IPCAMERA_SWITCH_REQ extends BODY 
{
	String CAMERAID;
	String VALUE;
	
	public String getCAMERAID() {
		return CAMERAID;
	}
	public void setCAMERAID(String cAMERAID) {
		CAMERAID = cAMERAID;
	}
	public String getVALUE() {
		return VALUE;
	}
	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}
	public IPCAMERA_SWITCH_REQ(){
		INSTP = "IPCAMERASWITCHREQ";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<CAMERAID>"+CAMERAID+"</CAMERAID>");
			// A VALUE that was never set is concatenated as the text null; the element is not left
			// out.
			buf.append("<VALUE>"+VALUE+"</VALUE>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
}
