/*
 * Builds a packet XML string from a head and a body. toString calls getHead and then getBody, so
 * each rendering uses up one sequence number. The body joins the TV list in order and puts an
 * attached Instp in place of the placeholder text instp.
 */
package calnora.kotisuper.msgRemote;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.macro.Parameter;

public class RemoteMsg {
	private int cmdid = 0;
	/**
	 * This counter is static, so every instance shares it. getHead reads it and then increments
	 * it, so successive packets across the program get 1, 2, 3 and so on.
	 */
	public static int seqnum = 1;
	public static String version = "1.0";
	private int keep = 0;
	private String sinkid = "0000000000000000";
	private String curtime = "0";
	private int status = 0;
	private Instp instp;
	// 一个body对象可以拥有多个TV
	private List<TV> bodylist = new ArrayList<TV>();

	public List<TV> getBodylist() {
		return bodylist;
	}

	public void setBodylist(List<TV> bodylist) {
		this.bodylist = bodylist;
	}

	public int getCmdid() {
		return cmdid;
	}

	public void setCmdid(int cmdid) {
		this.cmdid = cmdid;
	}

	public int getSeqnum() {
		return seqnum;
	}

	public static void setSeqnum(int seqnum) {
		RemoteMsg.seqnum = seqnum;
	}

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		RemoteMsg.version = version;
	}

	public int getKeep() {
		return keep;
	}

	public void setKeep(int keep) {
		this.keep = keep;
	}

	public String getSinkid() {
		return sinkid;
	}

	public void setSinkid(String sinkid) {
		this.sinkid = sinkid;
	}

	public String getCurtime() {
		return curtime;
	}

	public void setCurtime(String curtime) {
		this.curtime = curtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Instp getInstp() {
		return instp;
	}

	public void setInstp(Instp instp) {
		this.instp = instp;
	}

	// FUNCTIONS

	public String getHead() {
		// keep is taken from Parameter.REMOTE_KEEP and curtime from the clock in milliseconds at
		// call time. The crc element is always 1.
		return "<head>" + "<cmdid>" + cmdid + "</cmdid>" + "<seqnum>" + (seqnum++) + "</seqnum>" + "<version>" + version
				+ "</version>" + "<keep>" + Parameter.REMOTE_KEEP + "</keep>" + "<sinkid>" + sinkid + "</sinkid>"
				+ "<curtime>" + getCurrentTime() + "</curtime>" + "<status>" + status + "</status>" + "<crc>"
				+ "1</crc>" + "</head>";
	}

	public String getBody() {
		String content = "";
		for (TV tv : bodylist) {
			content = content + tv.toString();
		}
		if (instp != null) {
			// Every occurrence of the text instp is replaced. For example, a TV whose value is
			// instp becomes <value><instp>NAME</instp><info>...</info></value>. If the Instp name
			// is null, the placeholder is simply removed.
			content = content.replace("instp", instp.toString());
		}
		return "<body>" + content + "</body>";
	}

	public void addTV(TV tv) {
		bodylist.add(tv);
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public String toString() {
		return "<packet>" + getHead() + getBody() + "</packet>";
	}

	public TV get(int tag) {
		for (TV tv : bodylist) {
			if (tv.getTag() == tag)
				return tv;
		}
		return null;
	}

	public List<TV> getAll(int tag) {
		List<TV> tvlist = new ArrayList<TV>();
		for (TV tv : bodylist) {
			if (tv.getTag() == tag)
				tvlist.add(tv);
		}
		return tvlist;
	}
}
