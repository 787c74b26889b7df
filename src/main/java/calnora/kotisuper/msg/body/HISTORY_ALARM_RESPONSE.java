/*
 * Body carrying one history alarm record: when the alarm was raised, its area, a description and
 * when it was cleared. The fields are written in a fixed tag order.
 */
package calnora.kotisuper.msg.body;

import java.io.Serializable;

import calnora.kotisuper.msg.base.BODY;

public class HISTORY_ALARM_RESPONSE  extends BODY implements Serializable{
	/**
	 * The fields are package-private, so they can be reached directly from this package as well as
	 * through the accessors.
	 */
	String ALARMTIME;
	String AREA;
	String DESCRIPTION;
	String DISALARMTIME;
	public String getALARMTIME() {
		return ALARMTIME;
	}
	public void setALARMTIME(String aLARMTIME) {
		ALARMTIME = aLARMTIME;
	}
	public String getAREA() {
		return AREA;
	}
	public void setAREA(String aREA) {
		AREA = aREA;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}
	
	public HISTORY_ALARM_RESPONSE() {
		this.INSTP="HISTORYALARMRESPONSE";
	}
	public String getDISALARMTIME() {
		return DISALARMTIME;
	}
	public void setDISALARMTIME(String dISALARMTIME) {
		DISALARMTIME = dISALARMTIME;
	}
	
	/**
	 * Tags are written in the order ALARMTIME, AREA, DESCRIPTION, DISALARMTIME after INSTP. Any
	 * field left unset appears as the text null, for example DISALARMTIME when no clearing time
	 * has been set.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>" );
		buf.append("<ALARMTIME>"+this.ALARMTIME+"</ALARMTIME>" );
		buf.append("<AREA>"+this.AREA+"</AREA>" );
		buf.append("<DESCRIPTION>"+this.DESCRIPTION+"</DESCRIPTION>" );
		buf.append("<DISALARMTIME>"+this.DISALARMTIME+"</DISALARMTIME>" );
		buf.append("</BODY>");
		return buf.toString();
	}

}
