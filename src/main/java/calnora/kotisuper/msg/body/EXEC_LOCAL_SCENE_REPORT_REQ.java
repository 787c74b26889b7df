/*
 * Request body reporting the state of a local scene, pairing a scene id with a state value.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class EXEC_LOCAL_SCENE_REPORT_REQ extends BODY {
	private String SCENEID;
	private String STATE;
	public String getSCENEID() {
		return SCENEID;
	}
	public void setSCENEID(String sCENEID) {
		SCENEID = sCENEID;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public EXEC_LOCAL_SCENE_REPORT_REQ(){
		INSTP="EXECLOCALSCENEREPORTREQ";
	}

	/**
	 * Writes SCENEID and then STATE after the literal INSTP. Values go in as given, and a null
	 * value is shown as the text null.
	 */
	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<BODY>");
		buf.append("<INSTP>EXECLOCALSCENEREPORTREQ</INSTP>");
		buf.append("<SCENEID>" + SCENEID + "</SCENEID>");
		buf.append("<STATE>" + STATE + "</STATE>");
		buf.append("</BODY>");
		return buf.toString();
	}
	
	
}
