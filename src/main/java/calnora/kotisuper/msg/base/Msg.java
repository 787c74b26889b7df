/*
 * Builds one protocol packet from header fields with fixed defaults plus an ordered list of BODY
 * parts. It serializes them to XML as PACKET, with HEAD first and then each body's own XML. A
 * static counter shared by all instances supplies serial numbers through updateSERIALNUM. The
 * constructor replaces the default ID with the current server's uuid when one is set, and
 * needReSend is a flag carried for callers.
 */
package calnora.kotisuper.msg.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.DateUtils;

public class Msg {
	/**
	 * Shared by every Msg. It starts at Integer.MIN_VALUE, so its hex form is always eight digits,
	 * from 80000000 to ffffffff.
	 */
	private static int SERIAL_NUM = Integer.MIN_VALUE;
	private String TIMESTAMP;
	private String SERVICEID;
	private String VERSION;
	private String ENCRYTION;
	private String ID;
	private String SERIALNUM;
	private String LOGINNAME;
	private String PASSWORD;
	private List<BODY> bodylist;
	private boolean needReSend = false;

	public Msg() {

		TIMESTAMP = "0";
		SERVICEID = "0001";
		VERSION = "V01.00";
		ENCRYTION = "0001";
		ID = "0100000000000000";
		SERIALNUM = "80000000";
		LOGINNAME = "admin";
		PASSWORD = "admin";

		bodylist = new ArrayList<BODY>();
		// Parameter.curServer is read at construction time, so a message built before a server is
		// chosen keeps the default ID.
		if (Parameter.curServer != null) {
			this.setID(Parameter.curServer.uuid);
		} else this.setID(ID);
	}

	public boolean isNeedReSend() {
		return needReSend;
	}

	public void setNeedReSend(boolean needReSend) {
		this.needReSend = needReSend;
	}

	public List<BODY> getBodylist() {
		return bodylist;
	}

	public void setBodylist(List<BODY> bodylist) {
		this.bodylist = bodylist;
	}

	public void add(BODY body) {
		bodylist.add(body);
	}

	public String getTIMESTAMP() {
		return TIMESTAMP;
	}

	public void setTIMESTAMP(String tIMESTAMP) {
		TIMESTAMP = tIMESTAMP;
	}

	public String getSERVICEID() {
		return SERVICEID;
	}

	public void setSERVICEID(String sERVICEID) {
		SERVICEID = sERVICEID;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public String getENCRYTION() {
		return ENCRYTION;
	}

	public void setENCRYTION(String eNCRYTION) {
		ENCRYTION = eNCRYTION;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getSERIALNUM() {
		return SERIALNUM;
	}

	public void setSERIALNUM(String sERIALNUM) {
		SERIALNUM = sERIALNUM;
	}

	public String getLOGINNAME() {
		return LOGINNAME;
	}

	public void setLOGINNAME(String lOGINNAME) {
		LOGINNAME = lOGINNAME;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getHead() {
		StringBuffer buf = new StringBuffer();
		buf.append("<HEAD>");
		// The timestamp is read from the clock each time the header is rendered; the TIMESTAMP
		// field is not used here.
		buf.append("<TIMESTAMP>" + this.getCurrentTime() + "</TIMESTAMP>");
		buf.append("<SERVICEID>" + SERVICEID + "</SERVICEID>");
		buf.append("<VERSION>" + VERSION + "</VERSION>");
		buf.append("<ENCRYTION>" + ENCRYTION + "</ENCRYTION>");
		buf.append("<ID>" + ID + "</ID>");
		buf.append("<SERIALNUM>" + SERIALNUM + "</SERIALNUM>");
		buf.append("<LOGINNAME>" + LOGINNAME + "</LOGINNAME>");
		buf.append("<PASSWORD>" + PASSWORD + "</PASSWORD>");
		buf.append("</HEAD>");
		return buf.toString();
	}

	public String getBody() {
		StringBuffer buf = new StringBuffer();
		// Bodies are written in insertion order; an empty list gives an empty string, leaving
		// PACKET with only a HEAD.
		for (BODY body : bodylist) {
			buf.append(body.toString());
		}
		return buf.toString();
	}
	
	public static String getCurrentTime() {
		Date date = new Date();
		String GMT = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
		return GMT;
	}

	
	public String remoteToString() {
		StringBuffer buf = new StringBuffer();
		// Same packet as toString but without the XML declaration in front.
		buf.append("<PACKET>").append(getHead()).append(getBody())
				.append("</PACKET>");
		return buf.toString();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("<PACKET>").append(getHead()).append(getBody())
				.append("</PACKET>");
		return buf.toString();
	}

	/**
	 * 每发送一个报文，发送序列号递增
	 */
	public void updateSERIALNUM() {
		// Hands out the current counter value before incrementing: the first call gives
		// "80000000", the next "80000001". After "ffffffff" (-1) the increment reaches 0, which is
		// above -1, so the counter wraps back to MIN_VALUE.
		SERIALNUM = Integer.toHexString(SERIAL_NUM);
		SERIAL_NUM++;
		if (SERIAL_NUM > -1)
			SERIAL_NUM = Integer.MIN_VALUE;
	}
}
