/*
 * Holds a camera switch report: a camera id, a switch value and three port numbers, all kept as
 * strings. toString writes them as children of BODY in a fixed order after INSTP. The setters only
 * store what they get, with no check or conversion, so the ports pass through as text.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class IPCAMERA_SWITCH_REPORT_REQ extends BODY 
{	
	String CAMERAID;
	String VALUE;
	String RTSPPORT;
	String RTPPORT;
	String RTCPPORT;
	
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
	
	public String getRTSPPORT() {
		return RTSPPORT;
	}
	public void setRTSPPORT(String rTSPPORT) {
		RTSPPORT = rTSPPORT;
	}
	public String getRTPPORT() {
		return RTPPORT;
	}
	public void setRTPPORT(String rTPPORT) {
		RTPPORT = rTPPORT;
	}
	public String getRTCPPORT() {
		return RTCPPORT;
	}
	public void setRTCPPORT(String rTCPPORT) {
		RTCPPORT = rTCPPORT;
	}
	/**
	 * INSTP is set here, so each new instance carries its message type before any other field is
	 * set.
	 */
	public IPCAMERA_SWITCH_REPORT_REQ(){
		INSTP = "IPCAMERASWITCHREPORTREQ";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
			buf.append("<INSTP>"+INSTP+"</INSTP>");
			buf.append("<CAMERAID>"+CAMERAID+"</CAMERAID>");
			buf.append("<VALUE>"+VALUE+"</VALUE>");
			buf.append("<RTSPPORT>"+RTSPPORT+"</RTSPPORT>");
			buf.append("<RTPPORT>"+RTPPORT+"</RTPPORT>");
			buf.append("<RTCPPORT>"+RTCPPORT+"</RTCPPORT>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
}
