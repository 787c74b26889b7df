/*
 * Request body asking for alarm history between a start time and a stop time. Both are held as
 * strings and written unchanged into the BODY fragment.
 */
package calnora.kotisuper.msg.body;

import java.util.Date;

import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.utils.DateUtils;

public class HISTORY_ALARM_REQ extends BODY {
	String STARTTIME;
	String STOPTIME;
	
	public String getSTARTTIME() {
		return STARTTIME;
	}
	public void setSTARTTIME(String sTARTTIME) {
		STARTTIME = sTARTTIME;
	}
	public String getSTOPTIME() {
		return STOPTIME;
	}
	public void setSTOPTIME(String sTOPTIME) {
		STOPTIME = sTOPTIME;
	}
	
	public HISTORY_ALARM_REQ() {
		this.INSTP = "HISTORYALARMREQ";
	}

	/**
	 * 取当前日期时间，返回yyyy-MM-dd-HH:mm:ss格式的日期时间
	 */
	public static String getCurrentTime()
	{	
		// Static and independent of any instance field; nothing in this class calls it, and it
		// does not set STARTTIME or STOPTIME.
		return DateUtils.formatDate(
				new Date(),
				"yyyy-MM-dd-HH:mm:ss");
	}

	/**
	 * Times are written in whatever format they were set. Nothing here checks that STARTTIME comes
	 * before STOPTIME.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>"+this.INSTP+"</INSTP>" );
		buf.append("<STARTTIME>"+this.STARTTIME+"</STARTTIME>" );
		buf.append("<STOPTIME>"+this.STOPTIME+"</STOPTIME>" );
		buf.append("</BODY>");

		return buf.toString();
	}

}
